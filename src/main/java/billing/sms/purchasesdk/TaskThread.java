/*
 * A worker HandlerThread whose TaskHandler runs init, auth and reportSuccess off the caller's
 * thread. Each step posts its result to the handler field, so that field must be set before any
 * request arrives. createHandler must run after start(), because it builds the TaskHandler from
 * getLooper().
 */
package billing.sms.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import mm.sms.purchasesdk.auth.Util;
import mm.sms.purchasesdk.fingerprint.IdentifyApp;
import mm.sms.purchasesdk.request.Authenticator;
import mm.sms.purchasesdk.sms.SMSReceiver;
import mm.sms.purchasesdk.sms.SmsSender;
import mm.sms.purchasesdk.state.StateManager;
import mm.sms.purchasesdk.util.LogProxy;
import mm.sms.purchasesdk.util.SdkState;

public final class TaskThread extends HandlerThread {
    /**
     * Target of every result message built here and by TaskHandler. It is not assigned in this
     * class.
     */
    Handler handler;

    Handler taskHandler;
    static boolean busy;
    /**
     * Created on the first auth call and kept across calls. onOrderResult hands it to the dialog
     * for code 1202.
     */
    static Authenticator authenticator;

    public TaskThread(String threadName) {
        super(threadName);
    }

    /**
     * 初始化: 检查appid/appkey, 必要时发送激活短信
     */
    static void init(TaskThread thread, PurchaseRequest callback) {
        LogProxy.logDebug("TaskThread", "init() called");

        // StateManager.state is set to 1 for init and to 2 for auth, each followed by reset.
        StateManager.state = 1;
        StateManager.reset();
        Context context = SdkState.getContext();

        SdkState.setStatusFlag(-1);

        int initCode = PurchaseInternal.configure(context);
        if (initCode != 1000) {
            // A failed configure is reported as what 0 with its code, reaching
            // PurchaseInternal.sendResult.
            thread.sendResult(callback, initCode);
            return;
        }

        SmsSender sender = new SmsSender();
        int checkSmsCode;

        // Results -11, -10, -9, -8 and -3 from checkSMS select the SMS branch (1104). Every other
        // value is treated as 1000.
        switch (IdentifyApp.checkSMS(SdkState.getPortNumber(), SdkState.getImei(), SdkState.getImsi(), SdkState.getAppId(), SdkState.getDataFilesPath())) {
            case -11:
            case -10:
            case -9:
            case -8:
            case -3:
                checkSmsCode = 1104;
                break;
            default:
                checkSmsCode = 1000;
                break;
        }
        LogProxy.logDebug("TaskThread", "checkActive() retcode = " + checkSmsCode);
        Message initMsg = thread.handler.obtainMessage();
        initMsg.what = 0;
        initMsg.obj = callback;
        if (checkSmsCode == 1104) {
            LogProxy.logDebug("TaskThread","init() called 3");
            // In the SMS branch, initMsg is given to SMSReceiver and to the sender with arg1 still
            // 0. It is not posted here.
            SMSReceiver.setPendingMessage(initMsg);
            String tempIMEI = IdentifyApp.base64encode(SdkState.getImei().getBytes());
            // Encoded strings longer than 20 characters drop their last character: a 24-character
            // result becomes 23, while a 20-character one is kept whole.
            String imeiNumber = tempIMEI.length() > 20 ? tempIMEI.substring(0, tempIMEI.length() - 1) : tempIMEI;
            String tempIMSI = IdentifyApp.base64encode(SdkState.getImsi().getBytes());
            String imsiNumber = tempIMSI.length() > 20 ? tempIMSI.substring(0, tempIMSI.length() - 1) : tempIMSI;
            System.out.println("time =" + SdkState.getTimeStamp());
            String sendSmsContent = IdentifyApp.SMSContent(SdkState.getTimeStamp(), SdkState.getPhoneNumber(),
                    SdkState.getAppCode(), imeiNumber, imsiNumber, SdkState.getAppKey(), SdkState.osVersion,
                    SdkState.deviceModel, SdkState.getImei(), SdkState.getImsi());

            LogProxy.logDebug("TaskThread", "send message: " + sendSmsContent);
            sender.sendMessage(sendSmsContent, initMsg);
            LogProxy.logDebug("TaskThread","init() called 1");

        } else {
            // With no SMS needed, init reports 1000 at once through the handler.
            initMsg.arg1 = 1000;
            initMsg.sendToTarget();
        }
    }

    final void sendResult(PurchaseRequest callback, int resultCode) {
        Message msg = handler.obtainMessage();
        msg.what = 0;
        msg.arg1 = resultCode;
        msg.obj = callback;
        msg.sendToTarget();
    }

    public static Authenticator getAuthenticator() {
        return authenticator;
    }

    /**
     * 鉴权, 结果以订购消息发回
     */
    static void auth(TaskThread thread, PurchaseRequest callback) {
        LogProxy.logDebug("TaskThread"," enter auth  ");

        // The authenticator is created lazily.
        if (authenticator == null) {
            authenticator = new Authenticator();
        }

        StateManager.state = 2;
        StateManager.reset();

        // Both branches post what=2 to handler. On success the code is first set to 1202 so
        // onOrderResult opens the dialog. On failure the message carries whatever BillingStatus
        // code is current.
        if (Util.checkAuth(authenticator)) {
            BillingStatus.setErrorCode(1202);
            Message tmMsg = thread.handler.obtainMessage();
            tmMsg.what = 2;
            tmMsg.arg1 = BillingStatus.getErrorCode();
            tmMsg.obj = callback;
            tmMsg.sendToTarget();
        }
        //认证失败
        else {
            LogProxy.logError("TaskThread","AuthManager checkAuth ret = null." + "code=" + BillingStatus.getErrorCode());
            Message failMsg = thread.handler.obtainMessage();
            failMsg.what = 2;
            failMsg.arg1 = BillingStatus.getErrorCode();
            failMsg.obj = callback;
            failMsg.sendToTarget();
        }
    }

    /**
     * Reports 1000 as a what=0 result, the same path configure failures use.
     */
    static void reportSuccess(TaskThread thread, PurchaseRequest callback) {
        thread.sendResult(callback, 1000);
    }

    public static boolean isBusy() {
        return busy;
    }

    /**
     * 创建Handler
     */
    public final void createHandler() {
        // The HandlerThread waits in getLooper until the looper exists if the thread is started.
        // If the thread was not started, getLooper returns null.
        taskHandler = new TaskHandler(this, getLooper());
    }
}
