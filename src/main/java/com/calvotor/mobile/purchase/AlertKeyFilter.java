package com.calvotor.mobile.purchase;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class AlertKeyFilter implements DialogInterface.OnKeyListener
{
    private ErrorDialogTask owner;

    AlertKeyFilter(ErrorDialogTask owner)
    {
        this.owner = owner;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent key)
    {
        // Swallows search and menu keys so the error dialog stays until a button is pressed.
        return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU;
    }
}
