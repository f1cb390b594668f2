/*
 * Shows a dialog offering an in-place revival with 90 seconds of play time and a priced bundle of
 * three revivals. Confirm goes to RetryDialogListener and cancel to ResetDialogListener.
 * setCancelable(false) keeps the back key from dismissing it.
 */
package app.board;

import android.app.AlertDialog;

import com.calvotor.mobile.framework.MFMain;

final class ResurrectionInfoRunnable implements Runnable {
    final TaxiGame owner;

    ResurrectionInfoRunnable(TaxiGame owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        new AlertDialog.Builder(MFMain.getContext()).setMessage("原地复活，附赠90秒畅玩时间！4元可购买3次复活机会。").setCancelable(false).setPositiveButton("确定", new RetryDialogListener(this)).setNegativeButton("取消", new ResetDialogListener(this)).create().show();
    }
}
