/*
 * Handles the neutral button of the time-extension dialog. It sets the game's chargeStep to 1 and
 * pendingKey to 67, then calls handleChargeDialog.
 */
package app.board;

import android.content.DialogInterface;

final class ExtendTenMinListener implements DialogInterface.OnClickListener {
    private ExtendTimeDialogRunnable dialog;

    ExtendTenMinListener(ExtendTimeDialogRunnable dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.dialog.owner.chargeStep = 1;
        this.dialog.owner.pendingKey = 67;
        this.dialog.owner.handleChargeDialog();
    }
}
