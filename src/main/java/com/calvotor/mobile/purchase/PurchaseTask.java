/*
 * Posted to the UI thread by SmsPayment.pay to place the SDK order with the current charge point's
 * consume code; the billing result arrives later through the provider's callback.
 */
package com.calvotor.mobile.purchase;

/**
 * Starts the SMS order for the current charge point
 */
final class PurchaseTask implements Runnable
{
    private SmsPayment provider;

    PurchaseTask(SmsPayment provider)
    {
        this.provider = provider;
    }

    @Override
    public final void run()
    {
        try
        {
            provider.sdk.order(Canvas.getContext(), provider.chargePoints[Canvas.getCurrentIndex()].consumeCode, provider.callback);
            Canvas.beginSession();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
