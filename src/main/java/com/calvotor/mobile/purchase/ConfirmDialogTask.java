/*
 * Runs on the UI thread to show the payment result message, or calls Canvas.closeAll(true) at once
 * when there is none. The dialog cannot be cancelled and swallows search and menu keys, so its OK
 * button is the way out.
 */
package com.calvotor.mobile.purchase;

import android.app.AlertDialog;

/**
 * Shows the result message dialog on the UI thread
 */
final class ConfirmDialogTask implements Runnable
{
    @Override
    public final void run()
    {
        if (Canvas.getResultMessage() == null)
        {
            // 提示信息不存在,继续后续的状态
            Canvas.closeAll(true);
        }
        else
        {
            Canvas.alertDialog = new AlertDialog.Builder(Canvas.appContext).setTitle("信息提示").setMessage(Canvas.getResultMessage()).setCancelable(false).setOnKeyListener(new DialogKeyFilter(this)).setPositiveButton("确定", new ConfirmClickListener(this)).create();
            Canvas.alertDialog.setOnShowListener(new ShowHandler(this));
            // The show and dismiss handlers keep Canvas.dialogShowing true only while this dialog
            // is on screen.
            Canvas.alertDialog.setOnDismissListener(new DismissHandler(this));
            Canvas.alertDialog.show();
        }
    }
}
