/*
 * On click, sets the owner's charge step to 2 and calls GameSdkFacade.isUnlocked(5), which passes
 * the query on to the purchase SDK.
 */
package app.board;

import android.content.DialogInterface;

import app.sdk.GameSdkFacade;

final class RetryDialogListener implements DialogInterface.OnClickListener
{
    private ResurrectionInfoRunnable owner;

	RetryDialogListener (ResurrectionInfoRunnable param) {
		owner = param;
	}

	@Override
	public final void onClick (DialogInterface dialog, int which) {
		owner.owner.chargeStep = 2;
		GameSdkFacade.isUnlocked(5);
	}
	
}
