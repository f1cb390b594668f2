/*
 * Dialog button handler that clears its owner's owner's pendingKey and chargeStep and moves both
 * the global game state and the session to state 7, ignoring any exception thrown along the way.
 */
package app.board;

import android.content.DialogInterface;

final class ResetClickListener implements DialogInterface.OnClickListener
{
    private ExtendTimeDialogRunnable owner;
    
    ResetClickListener(final ExtendTimeDialogRunnable owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        try {
            this.owner.owner.pendingKey = 0;
            this.owner.owner.chargeStep = 0;
            TaxiGame.setGameState(7);
            this.owner.owner.session.setState(7);
        }
        catch (Exception ex) {}
    }
}
