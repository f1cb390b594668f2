package mm.sms.purchasesdk.ui;

import android.app.Activity;
import android.os.Message;
import android.view.View;

import mm.sms.purchasesdk.util.LogProxy;
import mm.sms.purchasesdk.util.SdkState;

final class CancelClickListener implements View.OnClickListener {

	private PurchaseDialog dialog;

	CancelClickListener(PurchaseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
    public final void onClick(View view) {
		// The context is cast to Activity. While it is finishing, the click is ignored and nothing
		// is reported.
		if (((Activity) SdkState.getContext()).isFinishing()) {
			LogProxy.logError("PurchaseDialog", "Activity is finished!");

			return;
		}

		// Dismissed first, then the request goes to uiHandler with what 5, result code 1201 and
		// cleared extras.
		this.dialog.dismiss();
		this.dialog.request.setResultCode(1201);
		this.dialog.request.setExtras(null);

		Message msg = dialog.uiHandler.obtainMessage();
		msg.what = 5;
		msg.obj = dialog.request;
		msg.sendToTarget();
	}

}
