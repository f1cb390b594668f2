/*
 * Negative-button handler for the exit dialog. It does nothing, so pressing it only lets the
 * dialog close and the game go on.
 */
package com.calvotor.mobile.framework;

import android.content.DialogInterface;

final class ExitCancelListener implements DialogInterface.OnClickListener
{
	private MFMain activity;

	ExitCancelListener(MFMain activity)
	{
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialogInterface, int which)
	{
	}
}
