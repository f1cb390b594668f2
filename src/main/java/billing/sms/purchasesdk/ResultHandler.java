/*
 * Routes messages on the looper given at construction according to msg.what. What 0 goes to
 * PurchaseInternal.sendResult, 2 goes to onOrderResult, and 5 calls billingFinish. The owner's
 * taskHandler is passed along so that follow-up work, such as chaining from init to auth, is
 * posted back to the worker.
 */
package billing.sms.purchasesdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 计费结果处理
 */
final class ResultHandler extends Handler {

    private PurchaseManager owner;


    ResultHandler(PurchaseManager owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    /**
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public final void handleMessage(Message msg) {
        // msg.obj must be a PurchaseRequest, otherwise the cast throws.
        int what = msg.what;
        int code = msg.arg1;
        PurchaseRequest callback = (PurchaseRequest) msg.obj;

        switch (what) {
            case 0:
                PurchaseInternal.sendResult(owner.taskHandler, callback, code);
                break;
            case 2:
                PurchaseInternal.onOrderResult(owner.taskHandler, owner.resultHandler, callback, code);
                break;
            case 5:
                callback.billingFinish();
                break;

            default:
                break;
        }

        super.handleMessage(msg);
    }
}
