/*
 * Carries one order or initialize call between threads: the listener, the task and response
 * handlers, and the code and extras that are finally reported. showDialog hands the request to
 * DialogManager. billingFinish or initFinish then resets SdkState and calls the listener.
 */
package billing.sms.purchasesdk;

import android.os.Handler;

import java.util.HashMap;

import mm.sms.purchasesdk.sms.SmsTimer;
import mm.sms.purchasesdk.ui.BitmapCache;
import mm.sms.purchasesdk.ui.DialogManager;
import mm.sms.purchasesdk.util.LogProxy;
import mm.sms.purchasesdk.util.SdkState;

/**
 * 调用订购操作，管理订购状态码
 *
 */
public final class PurchaseRequest {

	/**
	 * 计费状态码
	 */
	private int resultCode;

	/**
	 * 附加信息
	 */
	private HashMap extras;

	private String resultMessage;

	/**
	 * PurchaseListener对象
	 */
	private PurchaseListener listener;

	/**
	 * 任务线程的Handler
	 */
	private Handler taskHandler;

	/**
	 * 响应线程的Handler
	 */
	private Handler resultHandler;

	private static int pendingCount = 0;

	/**
	 * 构造函数
	 *
	 * @param listener      PurchaseListener对象
	 * @param taskHandler 任务线程的Handler
	 * @param resultHandler 响应线程的Handler
	 */
	public PurchaseRequest(PurchaseListener listener,
                           Handler taskHandler, Handler resultHandler) {
		// resultCode stays 0 until setResultCode runs, and billingFinish reports whatever value it
		// holds at that time.
		this.resultCode = 0;
		this.extras = null;
		this.listener = listener;
		this.taskHandler = taskHandler;
		this.resultHandler = resultHandler;
	}

	public final void billingFinish() {
		LogProxy.logError("onBillingfinish", "code=" + this.resultCode + "."
				+ BillingStatus.getMessage(this.resultCode));

		// Cleanup comes before the callback: dialogs, SdkState, the bitmap cache and the SMS timer
		// are all reset before onBillingResult runs.
		DialogManager.getInstance().dismissAll();

		SdkState.setAutoConfirm(Boolean.valueOf(true));
		SdkState.reset();

		BitmapCache.clearCache();
		SdkState.setStatusFlag(this.resultCode);
		SmsTimer.setCancelled(true);

		this.listener.onBillingResult(this.resultCode, this.extras);
	}

	/**
	 * 设置状态码
	 * @param resultCode
	 */
	public final void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	/**
	 * 显示结果对话框
	 * 
	 * @param code
	 * @param extras
	 */
	public final void showDialog(int code, HashMap extras) {
		LogProxy.logError("onDialogShow", "code=" + code);
		// Storing extras here means a later billingFinish delivers this same map to the listener
		// unless setExtras replaces it.
		this.extras = extras;

		DialogManager.getInstance().showResultDialog(code, this,
				this.taskHandler, this.resultHandler, extras);
		
		SdkState.setStatusFlag(code);
	}

	/**
	 * Keeps the text the result dialog showed for this request.
	 */
	public final void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}

	/**
	 * 设置附加信息
	 * 
	 * @param extras
	 */
	public final void setExtras(HashMap extras) {
		this.extras = extras;
	}

	public final void initFinish(int code) {
		LogProxy.logError("onInitFinish", "code=" + code + "."
				+ BillingStatus.getMessage(code));

		SdkState.reset();

		SmsTimer.setCancelled(true);

		// The flag takes the request's resultCode rather than the code argument, while the
		// listener receives code.
		SdkState.setStatusFlag(this.resultCode);

		listener.onInitResult(code);
	}

}
