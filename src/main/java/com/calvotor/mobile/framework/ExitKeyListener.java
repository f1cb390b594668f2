/*
 * Key listener for the exit dialog that consumes the menu and search keys so the dialog never acts
 * on them, while every other key gets the default dialog handling.
 */
package com.calvotor.mobile.framework;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ExitKeyListener implements DialogInterface.OnKeyListener
{
	private MFMain activity;

	ExitKeyListener(MFMain activity)
	{
		this.activity = activity;
	}

	public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent)
	{
		if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			return true;
		}
		return false;
	}
}
