/*
 * Runs on the UI thread: it builds the wait dialog in the shared Canvas.progressDialog field, then
 * starts a PaymentThread.
 */
package com.calvotor.mobile.purchase;

import android.app.ProgressDialog;

/**
 * Shows the progress dialog and starts the payment thread
 */
final class ProgressDialogTask implements Runnable
{
    @Override
    public final void run()
    {
        // 显示滚动条
        Canvas.progressDialog = new ProgressDialog(Canvas.appContext);
        Canvas.progressDialog.setTitle("请稍等片刻...");
        Canvas.progressDialog.setMessage(Canvas.getWaitMessage());
        Canvas.progressDialog.setCancelable(false);
        Canvas.progressDialog.setOnKeyListener(new SearchKeyFilter(this));
        // The dialog is shown only when a wait message exists, but the payment thread starts
        // either way.
        if (Canvas.getWaitMessage() != null)
        {
            Canvas.progressDialog.show();
        }
        new PaymentThread(this).start();
    }
}
