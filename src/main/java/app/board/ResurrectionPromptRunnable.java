/*
 * Reads a stored record and shows its first byte as the number of free in-place revivals left,
 * with buttons to revive or decline and a key listener.
 */
package app.board;

import android.app.AlertDialog;

import com.calvotor.mobile.framework.MFMain;
import com.calvotor.mobile.framework.device.GameCore;

final class ResurrectionPromptRunnable implements Runnable {
    final TaxiGame owner;

    ResurrectionPromptRunnable(TaxiGame owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        byte[] data = GameCore.readRecord("er_V_5_9_R_H_S");
        // If the record comes back null or empty, this line throws before any dialog is built.
        int i = data[0];
        AlertDialog.Builder builder = new AlertDialog.Builder(MFMain.getContext());
        builder.setTitle("提示!").setMessage("还剩下 " + i + " 次免费原地复活机会。是否复活?").setOnKeyListener(new DialogKeyBlocker(this)).setPositiveButton("我要复活", new ConfirmClickListener(this)).setNegativeButton("不要复活", new CancelClickListener(this)).create().show();
    }
}
