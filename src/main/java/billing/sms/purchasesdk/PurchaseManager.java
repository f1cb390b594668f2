/*
 * Singleton entry point that validates purchase and initialization calls, records them in SdkState
 * and hands the work to a background task thread. Results come back on a response HandlerThread.
 * order and initialize follow one pattern: reject bad arguments, claim SdkState through
 * tryInitialize and run PurchaseInternal.init. They then either report the failure at once through
 * the PurchaseRequest or post the request to the task handler as message 0.
 */
package billing.sms.purchasesdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import mm.sms.purchasesdk.sms.SMSReceiver;
import mm.sms.purchasesdk.ui.DialogManager;
import mm.sms.purchasesdk.util.LogProxy;
import mm.sms.purchasesdk.util.SdkState;

/**
 * 订购管理类
 *
 */
public class PurchaseManager {
	/**
	 * getInstance creates this lazily, and the two threads start on that first call. Nothing in
	 * this class stops them.
	 */
	private static PurchaseManager instance = null;

	private HandlerThread responseThread;

	private TaskThread taskThread;

	private SMSReceiver smsReceiver;

	Handler resultHandler;

	Handler taskHandler;

	private static String logTag = PurchaseManager.class.getSimpleName();

	/**
	 * PurchaseManager初始化操作，构建响应线程和任务线程，获得Receiver和Handler
	 */
	private PurchaseManager() {
		taskThread = null;
		resultHandler = null;
		taskHandler = null;
		smsReceiver = null;
		// The task thread's handler is checked again below and created there if this call left it
		// null.
		taskThread = new TaskThread("purchase-task");
		taskThread.start();
		taskThread.createHandler();

		responseThread = new HandlerThread("Response-thread");
		responseThread.start();
		smsReceiver = new SMSReceiver();
		// This handler runs on the response thread's looper.
		resultHandler = new ResultHandler(this, responseThread.getLooper());
		// Set before taskHandler is taken, and so before order or initialize can post
		// anything.
		taskThread.handler = resultHandler;
		if (taskThread.taskHandler == null) {
			taskThread.createHandler();
		}
		// Both order and initialize post through this handler, so it must be non-null before the
		// constructor returns.
		taskHandler = taskThread.taskHandler;

	}

	/**
	 * 获得异常码对应的异常内容
	 *
	 * @param status 异常码
	 * @return 返回异常码的具体内容
	 */
	public static String getErrorMessage(int status) {
		return BillingStatus.getMessage(status);
	}

	/**
	 * 获得PurchaseManager对象
	 *
	 * @return 返回PurchaseManager对象
	 */
	public static PurchaseManager getInstance() {
		if (instance == null) {
			instance = new PurchaseManager();
		}
		return instance;
	}

	/**
	 * 初始化应用，设置计费参数和操作日志级别
	 *
	 * @param appId  设置计费id
	 * @param appKey 设置计费key
	 */
	public static void initialize(String appId, String appKey) {

		if (appId == null || appKey == null || 0 == appId.trim().length()
				|| 0 == appKey.trim().length()) {
			// Thrown as a checked Exception without a throws clause, so callers that catch only
			// RuntimeException will not catch it.
			throw sneakyThrow(new Exception(
					"invalid app parameter, pls check it"));
		}

		LogProxy.loadLogLevel();

		SdkState.setAppCredentials(appId.trim(), appKey.trim());
	}

	/**
	 * 订购操作
	 *
	 * @param context
	 * @param paycode  计费代码
	 * @param listener PurchaseListener对象
	 */
	public final void order(final Context context, final String paycode,
							final PurchaseListener listener) {
		LogProxy.logDebug(logTag, "enter order ");

		if ((context == null) || !(context instanceof Activity)) {
			throw sneakyThrow(new Exception(
					"Context Object is null or Context Object is not instance of Activity"));
		}

		if (listener == null) {
			throw sneakyThrow(new Exception("OnPurchaseListener Object is null"));
		}
		if (paycode == null || paycode.trim().length() == 0) {
			throw sneakyThrow(new Exception("Paycode is null"));
		}

		SdkState.setChannelId("");
		// All three argument checks throw before this point, so an invalid call never reaches
		// tryInitialize. A false result means SdkState refused the request; the argument is 2 here
		// and 0 in initialize.
		if (!SdkState.tryInitialize(2)) {
			throw sneakyThrow(new Exception("Another request is processing"));
		}
		LogProxy.logDebug(logTag, "enter order 1");
		SdkState.setContext(context);
		SdkState.setOrderInfo(paycode);

		SdkState.resetBillingState();
		DialogManager.getInstance().showWaitingDialog();

		PurchaseRequest req = new PurchaseRequest(listener, taskHandler,
				resultHandler);

		if (smsReceiver == null)
			smsReceiver = new SMSReceiver();

		SdkState.initUiAndDisplay();
		// A non-zero status is shown through the result dialog right away, and no task message is
		// posted.
		int status = PurchaseInternal.init(context);
		if (status != 0) {
			req.showDialog(status, null);
		} else {
			// The payload id is set before posting, so it is already in SdkState when the task
			// thread handles the message.
			SdkState.setPayloadId(SdkState.generateTransactionId());
			Message msg = taskHandler.obtainMessage();
			msg.what = 0;
			msg.obj = req;
			msg.sendToTarget();
			LogProxy.logDebug(logTag, "leave order ");
		}
	}



	/**
	 * 初始化
	 * @param context
	 * @param listener
	 */
	public final void initialize(final Context context,
                                 final PurchaseListener listener) {
		if ((context == null) || !(context instanceof Activity)) {
			throw sneakyThrow(new Exception(
					"Context Object is null or Context Object is not instance of Activity"));
		}

		if (listener == null) {
			throw sneakyThrow(new Exception("OnPurchaseListener Object is null"));
		}

		if (!SdkState.tryInitialize(0)) {
			throw sneakyThrow(new Exception("Another request is processing"));
		}

		SdkState.setContext(context);

		PurchaseRequest req = new PurchaseRequest(listener, taskHandler,
				resultHandler);

		if (smsReceiver == null) {
			smsReceiver = new SMSReceiver();
		}
		SdkState.initUiAndDisplay();

		int status = PurchaseInternal.init(context);
		if (status != 0) {
			// On failure, initialize skips the dialog and reports straight to
			// listener.onInitResult through initFinish.
			req.initFinish(status);
		}else {
			Message msg = taskHandler.obtainMessage();
			msg.what = 0;
			msg.obj = req;
			msg.sendToTarget();
		}
	}

	/**
	 * 抛出受检异常而无需在方法签名中声明
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Erasure makes the cast a no-op, so the checked exception propagates unchanged, and T is
		// inferred as RuntimeException at each call site. The return type only lets callers write
		// throw sneakyThrow(...), because the method never returns.
		throw (T) thrown;
	}
}
