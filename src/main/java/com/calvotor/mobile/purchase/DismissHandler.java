/*
 * Clears Canvas.dialogShowing when the result message dialog is dismissed, pairing with
 * ShowHandler, which sets it when the dialog appears.
 */
package com.calvotor.mobile.purchase;

import android.content.DialogInterface;

final class DismissHandler implements DialogInterface.OnDismissListener
{
    private ConfirmDialogTask owner;

    DismissHandler(ConfirmDialogTask owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(DialogInterface dialog)
    {
        Canvas.dialogShowing = false;
    }
}
