/*
 * Dialog key listener that returns true for every key, so Android treats each key event, back
 * included, as consumed by the dialog.
 */
package app.board;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DialogKeyBlocker implements DialogInterface.OnKeyListener {
	// ----- Fields -----
	
	private ResurrectionPromptRunnable owner;
	
	// ----- Methods -----
	
	DialogKeyBlocker(ResurrectionPromptRunnable o) {
		owner = o;
	}
	
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	    return true;
	}
}
