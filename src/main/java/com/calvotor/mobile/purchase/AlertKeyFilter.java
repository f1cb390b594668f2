package com.calvotor.mobile.purchase;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class AlertKeyFilter implements DialogInterface.OnKeyListener
{
    private PromptDialogTask owner;

    AlertKeyFilter(PromptDialogTask owner)
    {
        this.owner = owner;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent key)
    {
        // Swallows search and menu keys so the buy prompt stays until a button is pressed.
        return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU;
    }
}
