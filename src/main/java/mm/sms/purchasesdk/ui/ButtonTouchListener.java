/*
 * Gives buttons from PayDialog.createButton a pressed look by swapping the dialog's confirm
 * backgrounds on touch.
 */
package mm.sms.purchasesdk.ui;

import android.view.MotionEvent;
import android.view.View;

final class ButtonTouchListener implements View.OnTouchListener {

	private PayDialog dialog;
	
	ButtonTouchListener(PayDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent e) {
		if(e.getAction() ==  MotionEvent.ACTION_DOWN) {
			v.setBackgroundDrawable(dialog.confirmPressedBackground);
		} else {
			v.setBackgroundDrawable(dialog.confirmBackground);
		}
		// Returning false leaves the event unconsumed, so the button's click listener still runs.
		return false;
	}

}
