package com.calvotor.mobile.purchase;

/**
 * Runs the payment steps on a background thread without waiting for the result.
 */
final class PaymentStartThread extends Thread
{
    @Override
    public final void run()
    {
        Canvas.resetResult();
        Canvas.gameCallback.run();
        if(Canvas.resourcesEnabled){
            Canvas.startPayment();
        }

        // Unlike PaymentThread, this runs beginSession() without waiting for Canvas.ready.
        Canvas.beginSession();
    }
}
