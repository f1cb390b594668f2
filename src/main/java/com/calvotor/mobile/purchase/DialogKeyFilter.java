/*
 * Key listener for the result message dialog. Returning true consumes search and menu, while every
 * other key returns false and gets the dialog's normal handling.
 */
package com.calvotor.mobile.purchase;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DialogKeyFilter implements DialogInterface.OnKeyListener
{
    private ConfirmDialogTask owner;

    DialogKeyFilter(ConfirmDialogTask owner)
    {
        this.owner = owner;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU;
    }
}
