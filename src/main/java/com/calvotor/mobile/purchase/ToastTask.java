/*
 * Shows a short toast with the SDK's error text for the provider's stored init status.
 * SmsPayment.pay posts it when that status is not 1000.
 */
package com.calvotor.mobile.purchase;

import android.widget.Toast;

import billing.sms.purchasesdk.PurchaseManager;

final class ToastTask implements Runnable
{
    private SmsPayment provider;

    ToastTask(SmsPayment provider)
    {
        this.provider = provider;
    }

    @Override
    public final void run()
    {
        Toast.makeText(Canvas.getContext(), PurchaseManager.getErrorMessage(provider.resultCode), Toast.LENGTH_SHORT).show();
    }
}
