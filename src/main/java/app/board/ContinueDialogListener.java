/*
 * On click, sets chargeStep to 1 and pendingKey to 65 on the runnable's owner, then has that owner
 * process the pending key at once.
 */
package app.board;

import android.content.DialogInterface;

final class ContinueDialogListener implements DialogInterface.OnClickListener
{
    private ExtendTimeDialogRunnable owner;

    ContinueDialogListener (ExtendTimeDialogRunnable param) {
    	this.owner = param;
    }
    
	@Override
	public final void onClick (DialogInterface dialog, int which) {
        owner.owner.chargeStep = 1;
        owner.owner.pendingKey = 65;
        owner.owner.processPendingKey();
	}

}
