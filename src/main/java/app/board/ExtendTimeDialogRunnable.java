/*
 * Shows a paid time-extension dialog on MFMain's context. Its two priced options and its cancel
 * button each go to a listener holding this runnable, and a key listener is attached too.
 */
package app.board;

import android.app.AlertDialog;

import com.calvotor.mobile.framework.MFMain;

final class ExtendTimeDialogRunnable implements Runnable {
    /**
     * Package-visible so the button listeners can reach the game, as ExtendTenMinListener does
     * through dialog.owner.
     */
    final TaxiGame owner;

    ExtendTimeDialogRunnable(TaxiGame owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        new AlertDialog.Builder(MFMain.getContext()).setTitle("收费功能:延长限定时间").setMessage("限时太短了不过瘾怎么办？没关系，快来延长时间赚取更多小费吧！").setOnKeyListener(new ConsumeKeyListener(this)).setPositiveButton("2元延长2分钟", new ContinueDialogListener(this)).setNeutralButton("5元延长10分钟", new ExtendTenMinListener(this)).setNegativeButton("取消", new ResetClickListener(this)).create().show();
    }
}
