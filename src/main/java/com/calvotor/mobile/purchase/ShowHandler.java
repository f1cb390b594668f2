/*
 * Sets Canvas.dialogShowing when the result message dialog appears; DismissHandler clears it
 * again.
 */
package com.calvotor.mobile.purchase;

import android.content.DialogInterface;

final class ShowHandler implements DialogInterface.OnShowListener
{
    private ConfirmDialogTask owner;

    ShowHandler(ConfirmDialogTask owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onShow(DialogInterface dialog)
    {
        Canvas.dialogShowing = true;
    }
}
