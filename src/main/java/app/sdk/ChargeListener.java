/*
 * Purchase SDK callback: prepare logs the start, run sets GameHost.gameState's action to 1, and
 * finish calls its onChargeCommit.
 */
package app.sdk;

import android.util.Log;

import app.board.GameHost;

import com.calvotor.mobile.purchase.GameCallback;

final class ChargeListener implements GameCallback {
	ChargeListener () {	}

	@Override
	public final void prepare () {
		Log.v("SYS", "chargeStart");
	}

	@Override
	public final void run () {
		GameHost.gameState.setAction(1);
	}

	@Override
	public final void finish () {
		GameHost.gameState.onChargeCommit();
	}

}
