/*
 * On click, clears the owner's pending key and charge step, then puts both TaxiGame and the
 * owner's session into state 7.
 */
package app.board;

import android.content.DialogInterface;

final class ResetDialogListener implements DialogInterface.OnClickListener
{
    private ResurrectionInfoRunnable owner;

	ResetDialogListener (ResurrectionInfoRunnable param) {
		this.owner = param;
	}

	@Override
	public final void onClick (DialogInterface dialog, int which) {
		try {
			owner.owner.pendingKey = 0;
			owner.owner.chargeStep = 0;
			TaxiGame.setGameState(7);
			owner.owner.session.setState(7);
		} catch (Exception e) {
		}
	}

}
