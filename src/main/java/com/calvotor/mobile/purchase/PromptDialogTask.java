/*
 * Shows the buy prompt for the selected charge point; it cannot be cancelled, so keys go through
 * AlertKeyFilter and the choice goes through the two button listeners.
 */
package com.calvotor.mobile.purchase;

import android.app.AlertDialog;

final class PromptDialogTask implements Runnable
{
    @Override
    public final void run()
    {
        new AlertDialog.Builder(Canvas.appContext).setTitle("信息提示").setMessage(Canvas.getPromptMessage()).setCancelable(false).setOnKeyListener(new AlertKeyFilter(this)).setPositiveButton("确定", new AlertConfirmListener(this)).setNegativeButton("取消", new AlertCancelListener(this)).create().show();
    }
}
