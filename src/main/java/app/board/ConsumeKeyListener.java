/*
 * Reports every dialog key event as handled, so the dialog's default key handling, such as
 * back-key cancel, never runs.
 */
package app.board;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ConsumeKeyListener implements DialogInterface.OnKeyListener 
{
	private ExtendTimeDialogRunnable owner;

	ConsumeKeyListener (ExtendTimeDialogRunnable param) {
		this.owner = param;
	}

	@Override
	public final boolean onKey (DialogInterface dialog, int keyCode, KeyEvent event) {
		return true;
	}
}
