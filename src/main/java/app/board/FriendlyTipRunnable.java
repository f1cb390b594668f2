/*
 * Shows a notice telling the player to reach an A licence rating in arcade mode first, with one
 * confirm button and a key listener.
 */
package app.board;

import android.app.AlertDialog;

import com.calvotor.mobile.framework.MFMain;

final class FriendlyTipRunnable implements Runnable {
    final TaxiGame owner;

    FriendlyTipRunnable(TaxiGame owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        new AlertDialog.Builder(MFMain.getContext()).setTitle("友情提示!!!").setMessage("您还稍显稚嫩，请在街机模式中达到A驾照评价再来吧").setOnKeyListener(new DialogKeyListener(this)).setPositiveButton("确定", new DialogConfirmListener(this)).create().show();
    }
}
