/*
 * Key listener for the wait dialog. It returns true for search and menu, consuming them, and false
 * for every other key.
 */
package com.calvotor.mobile.purchase;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class SearchKeyFilter implements DialogInterface.OnKeyListener
{
    private ProgressDialogTask owner;

    SearchKeyFilter(ProgressDialogTask owner)
    {
        this.owner = owner;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU;
    }
}
