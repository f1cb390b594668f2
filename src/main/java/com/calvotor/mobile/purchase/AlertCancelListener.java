/*
 * Handles the cancel button of the buy prompt built by PromptDialogTask: it hides the progress
 * dialog and moves Canvas to state 2.
 */
package com.calvotor.mobile.purchase;

import android.content.DialogInterface;

final class AlertCancelListener implements DialogInterface.OnClickListener
{
    private PromptDialogTask owner;

    AlertCancelListener(PromptDialogTask owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        Canvas.hideProgress();
        Canvas.setState(2);
    }
}
