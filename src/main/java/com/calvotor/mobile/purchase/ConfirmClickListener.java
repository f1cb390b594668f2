/*
 * OK button of the result message dialog. Pressing it calls Canvas.closeAll(true), the same step
 * taken when there is no message to show.
 */
package com.calvotor.mobile.purchase;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener
{
    private ConfirmDialogTask owner;

    ConfirmClickListener(ConfirmDialogTask owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        Canvas.closeAll(true);
    }
}
