// Stand-in for the purchase SDK's order confirmation dialog (outside code): a title bar whose back
// button cancels and one confirm button that sends the order.
package mm.sms.purchasesdk.ui;

import android.content.Context;
import android.os.Handler;
import android.widget.Button;
import android.widget.LinearLayout;

import billing.sms.purchasesdk.PurchaseRequest;
import mm.sms.purchasesdk.order.PayOrder;
import mm.sms.purchasesdk.util.SdkState;

public final class PurchaseDialog extends PayDialog {
	Handler uiHandler;
	Handler callbackHandler;
	PurchaseRequest request;
	PayOrder order;

	public PurchaseDialog(Context context, Handler uiHandler, Handler callbackHandler,
			PurchaseRequest request, PayOrder order) {
		super(context);
		this.uiHandler = uiHandler;
		this.callbackHandler = callbackHandler;
		this.request = request;
		this.order = order;
	}

	public void setOrder(PayOrder order) {
		this.order = order;
	}

	@Override
	public void show() {
		Context context = SdkState.getContext();
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.addView(createTitleBar(context, new CancelClickListener(this)));
		panel.addView(createButton(new Button(context), new ConfirmClickListener(this), "确 定"));
		setContentView(panel);
		setCancelable(false);
		super.show();
	}
}
