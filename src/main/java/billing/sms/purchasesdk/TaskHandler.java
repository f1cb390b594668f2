/*
 * Runs on the TaskThread looper and dispatches requests by msg.what. What 0 goes to
 * TaskThread.init and 7 to reportSuccess. What 2 is an order request: with arg1 0 it authenticates
 * first, otherwise it submits the order. Each result is posted to the owner's handler field.
 */
package billing.sms.purchasesdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import mm.sms.purchasesdk.order.OrderSubmitter;
import mm.sms.purchasesdk.util.LogProxy;
import mm.sms.purchasesdk.util.SdkState;

/**
 * 计费业务处理
 */
final class TaskHandler extends Handler {

    private TaskThread owner;

    TaskHandler(TaskThread owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    /**
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public final void handleMessage(Message msg) {
        PurchaseRequest callback = (PurchaseRequest) msg.obj;
        LogProxy.logDebug("TaskThread","ReqHandler Handler id:" + Thread.currentThread().getId());
        LogProxy.logDebug("TaskThread","ReqHandler Handler name:" + Thread.currentThread().getName());
        // The busy flag is cleared at the start of every message. It is set again only when order
        // submission begins, and onOrderResult reads it.
        TaskThread.busy = false;

        switch (msg.what) {
            case 2:
                LogProxy.logDebug("TaskThread", "ORDER_REQUEST ");
                int code = msg.arg1;
                msg.getData();

                SdkState.setStatusFlag(-1);

                // arg1 为 0 时先进行鉴权
                if (code == 0) {
                    TaskThread.auth(this.owner, callback);
                    break;
                }

                // Marks that submission has started, so that a failing order result hands the
                // callback an empty map rather than null.
                TaskThread.busy = true;
                LogProxy.logDebug("TaskThread"," enter order  ");
                SdkState.setAutoConfirm(false);

                // The reply message is built here for the result handler with what 2 and the
                // current BillingStatus code. OrderSubmitter.sendOrder receives it instead of it
                // being posted directly.
                Message orderMsg = this.owner.handler.obtainMessage();
                orderMsg.what = 2;
                orderMsg.arg1 = BillingStatus.getErrorCode();
                orderMsg.obj = callback;
                OrderSubmitter.sendOrder(orderMsg);
                break;

            case 0:
                TaskThread.init(this.owner, callback);
                break;

            case 7:
                TaskThread.reportSuccess(this.owner, callback);
                break;

            default:
                break;
        }

        super.handleMessage(msg);
    }
}
