// Stand-in for the purchase SDK's waiting dialog (outside code): a plain progress dialog owned by
// the activity it is shown on.
package mm.sms.purchasesdk.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

public final class WaitingDialog extends ProgressDialog {

	public WaitingDialog(Context context) {
		super(context);
		setOwnerActivity((Activity) context);
	}
}
