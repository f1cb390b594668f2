package mm.sms.purchasesdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import mm.sms.purchasesdk.analytics.DAHelper;
import mm.sms.purchasesdk.util.LogProxy;
import mm.sms.purchasesdk.util.SdkState;

final class ConfirmClickListener implements View.OnClickListener {

	private PurchaseDialog dialog;

	ConfirmClickListener(PurchaseDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		if (((Activity) SdkState.getContext()).isFinishing()) {
			LogProxy.logError("PurchaseDialog", "Activity is finished!");
			return;

		}
		DAHelper.recordStart();
		DAHelper.stage = 3;

		// The waiting dialog is shown before the order message is posted.
		DialogManager.getInstance().showWaitingDialog();
		Bundle data = new Bundle();
		// Each confirm sends exactly one order. multiSubs mirrors the order's finished flag, which
		// starts false.
		data.putInt("OrderCount", 1);
		data.putBoolean("multiSubs", dialog.order.isFinished());
		// Sent to callbackHandler with what 2 and arg1 1, carrying the request.
		Message msg = dialog.callbackHandler.obtainMessage();
		msg.what = 2;
		msg.obj = dialog.request;
		msg.arg1 = 1;
		msg.setData(data);
		msg.sendToTarget();
	}

}
