/*
 * Positive-button handler for the exit dialog built in MFMain.onKeyDown. A press calls exitGame,
 * which finishes the activity and ends the process.
 */
package com.calvotor.mobile.framework;

import android.content.DialogInterface;

final class ExitConfirmListener implements DialogInterface.OnClickListener
{
	private MFMain activity;

	ExitConfirmListener(MFMain activity)
	{
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialogInterface, int which)
	{
		activity.exitGame();
	}
}
