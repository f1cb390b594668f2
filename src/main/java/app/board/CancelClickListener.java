/*
 * Dialog button listener that ignores which button was pressed and reports choice 3 to the
 * prompt's owner through onDialogChoice.
 */
package app.board;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    // ----- Fields -----

    private ResurrectionPromptRunnable owner;

    // ----- Methods -----

    CancelClickListener(ResurrectionPromptRunnable o) {
        owner = o;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	owner.owner.onDialogChoice(3);
    }
}
