/*
 * Dialog button listener that ignores which button was pressed and reports choice 1 to the
 * prompt's owner through onDialogChoice.
 */
package app.board;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
    // ----- Fields -----

    private ResurrectionPromptRunnable owner;

    // ----- Methods -----

    ConfirmClickListener(ResurrectionPromptRunnable o) {
        owner = o;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	owner.owner.onDialogChoice(1);
    }
}
