/*
 * Closes a ResultDialog when clicked. If the Activity from SdkState.getContext() is finishing, it
 * only logs. Otherwise it dismisses the dialog, calls DialogManager.dismissAll, and writes the
 * dialog's result code and message into its purchase before posting that purchase to resultHandler
 * as message 5.
 */
package mm.sms.purchasesdk.ui;

import android.app.Activity;
import android.os.Message;
import android.view.View;

import mm.sms.purchasesdk.util.LogProxy;
import mm.sms.purchasesdk.util.SdkState;

final class ResultCloseListener implements View.OnClickListener {

	private ResultDialog dialog;
	
	ResultCloseListener(ResultDialog resultDialog) {
		this.dialog = resultDialog;
	}
	
	@Override
	public void onClick(View view) {
		
		// The cast requires SdkState's context to be an Activity.
		if(((Activity) SdkState.getContext()).isFinishing()) {
			LogProxy.logError("ResultDialog", "Activity is finished!");
		} else {
			this.dialog.dismiss();
			mm.sms.purchasesdk.ui.DialogManager.getInstance().dismissAll();
			
			this.dialog.purchase.setResultCode(this.dialog.resultCode);
			this.dialog.purchase.setResultMessage(this.dialog.message);
			Message message = this.dialog.resultHandler.obtainMessage();
			message.what = 5;
			message.obj = this.dialog.purchase;
			message.sendToTarget();				
		}
	}
}
