package mm.sms.purchasesdk.ui;

import android.app.Activity;
import android.os.Handler;

import java.util.HashMap;

import billing.sms.purchasesdk.PurchaseRequest;
import mm.sms.purchasesdk.order.PayOrder;
import mm.sms.purchasesdk.request.Authenticator;
import mm.sms.purchasesdk.util.SdkState;

public final class DialogManager {

	private static DialogManager instance = null;
	private PurchaseDialog purchaseDialog;
	private WaitingDialog waitingDialog;
	private ResultDialog resultDialog;

	private DialogManager() {

	}

	/**
	 * Creates the instance on the first call; there is no locking.
	 */
	public static DialogManager getInstance() {
		if (instance == null) {
			instance = new DialogManager();
		}
		return instance;
	}

	/**
	 * A new ResultDialog is built on each call and replaces the stored one.
	 */
	public final void showResultDialog(int resultCode,
			PurchaseRequest request, Handler taskHandler, Handler resultHandler,
			HashMap returnObject) {
		if(!((Activity)SdkState.getContext()).isFinishing()){
			this.resultDialog = new ResultDialog(SdkState.getContext(), request,
					taskHandler, resultHandler, resultCode, returnObject);
			this.resultDialog.show();
		}

	}

	/**
	 * Called with the task handler first and the result handler second: cancel reports to the
	 * result handler (what 5), confirm sends the order to the task handler (what 2).
	 */
	public final void show(Handler taskHandler, Handler resultHandler,
			PurchaseRequest request, Authenticator authenticator) {
		// Passes a new default PayOrder; the result handler becomes the dialog's uiHandler and the
		// task handler its callbackHandler.
		showPurchaseDialog(resultHandler, taskHandler, request, new PayOrder());
	}

	/**
	 * LogProxy copies every log line here; this manager keeps no log.
	 */
	public static void writeLog(String tag, String message) {
	}

	public final void showPurchaseDialog(Handler uiHandler,
			Handler callbackHandler, PurchaseRequest request, PayOrder order) {
		if(!((Activity)SdkState.getContext()).isFinishing()){
			// The dialog is reused only when it was built on the same context object as the
			// current SDK context, and then only its order is replaced through setOrder. Otherwise
			// a new dialog receives all four arguments.
			if (purchaseDialog != null
					&& (this.purchaseDialog.getContext() == SdkState
							.getContext())) {
				this.purchaseDialog.setOrder(order);
			} else {
				this.purchaseDialog = new PurchaseDialog(SdkState.getContext(),
						uiHandler, callbackHandler, request, order);
			}
	
			this.purchaseDialog.show();
	
			this.dismissWaitingDialog();
		}
	}

	public final void showWaitingDialog() {
		if(!((Activity)SdkState.getContext()).isFinishing()){
			// The dialog is rebuilt when its owner activity differs from the current SDK context.
			// It is not shown again while it is already visible.
			if (this.waitingDialog == null
					|| (this.waitingDialog.getOwnerActivity() != SdkState
							.getContext())) {
				this.waitingDialog = new WaitingDialog(SdkState.getContext());
			}
	
			if (!waitingDialog.isShowing()) {
				this.waitingDialog.show();
			}
		}
	}

	public final void dismissWaitingDialog() {
		if (this.waitingDialog != null && this.waitingDialog.isShowing()) {
			this.waitingDialog.dismiss();
		}
	}

	public final void dismissPurchaseDialog() {
		if (this.purchaseDialog != null && this.purchaseDialog.isShowing()) {
			this.purchaseDialog.dismiss();
		}
	}

	public final void dismissAll() {
		if (this.waitingDialog != null && this.waitingDialog.isShowing()) {
			this.waitingDialog.dismiss();
		}
		if (this.purchaseDialog != null && this.purchaseDialog.isShowing()) {
			this.purchaseDialog.dismiss();
		}
		if (this.resultDialog != null && this.resultDialog.isShowing()) {
			this.resultDialog.dismiss();
		}

		// Unlike the single dismiss methods, this also drops the references.
		waitingDialog = null;
		purchaseDialog = null;
		resultDialog = null;
	}

}
