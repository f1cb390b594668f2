/*
 * Handles the confirm button of a ResultDialog and chooses by its label. The retry label sends the
 * purchase back to taskHandler as message 0 with arg1 0. Any other label reports the result to
 * resultHandler as message 5, like ResultCloseListener but without DialogManager.dismissAll.
 */
package mm.sms.purchasesdk.ui;

import android.app.Activity;
import android.os.Message;
import android.view.View;

import mm.sms.purchasesdk.util.LogProxy;
import mm.sms.purchasesdk.util.SdkState;

final class ResultRetryListener implements View.OnClickListener {

	private ResultDialog dialog;
	
	ResultRetryListener(ResultDialog resultDialog) {
		this.dialog = resultDialog;
	}
	
	@Override
	public void onClick(View view) {
		// The label is compared as exact text, spaces included, so relabelling the button changes
		// which branch runs.
		if(this.dialog.confirmButton.getText().equals("重 新 购 买")) {
			if(((Activity) SdkState.getContext()).isFinishing()) {
				LogProxy.logError("ResultDialog", "Activity is finished!");
			} else {
				this.dialog.dismiss();				
				Message message = this.dialog.taskHandler.obtainMessage();
				message.what = 0;
				message.obj = this.dialog.purchase;
				message.arg1 = 0;	
				message.sendToTarget();
			}
		} else {
			if(((Activity) SdkState.getContext()).isFinishing()) {
				LogProxy.logError("ResultDialog", "Activity is finished!");
			} else {
				this.dialog.dismiss();
				
				this.dialog.purchase.setResultCode(this.dialog.resultCode);
				this.dialog.purchase.setResultMessage(this.dialog.message);
				Message message = this.dialog.resultHandler.obtainMessage();
				message.what = 5;
				message.obj = this.dialog.purchase;
				message.sendToTarget();				
			}
		}
	}
}
