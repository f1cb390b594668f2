/*
 * Key listener attached to a dialog from a FriendlyTipRunnable.
 */
package app.board;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DialogKeyListener implements DialogInterface.OnKeyListener {
   private FriendlyTipRunnable owner;

   DialogKeyListener(FriendlyTipRunnable owner) {
      this.owner = owner;
   }

   // Swallows every key while the dialog is shown
   @Override
   public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
      // Returning true marks each key event as handled, so the dialog's default key handling never
      // runs.
      return true;
   }
}
