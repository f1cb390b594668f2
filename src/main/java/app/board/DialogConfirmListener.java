/*
 * Handles the confirm button of a dialog opened through a FriendlyTipRunnable: it clears that
 * runnable owner's pending key and charge step, then moves the game and touch UI to state 3.
 */
package app.board;

import android.content.DialogInterface;

final class DialogConfirmListener implements DialogInterface.OnClickListener {
   private FriendlyTipRunnable owner;

   DialogConfirmListener(FriendlyTipRunnable owner) {
      this.owner = owner;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.owner.owner.pendingKey = 0;
      this.owner.owner.chargeStep = 0;
      TaxiGame.setGameState(3);
      TouchUi.getInstance().setState(3);
   }
}
