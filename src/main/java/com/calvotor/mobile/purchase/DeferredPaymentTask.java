package com.calvotor.mobile.purchase;

final class DeferredPaymentTask implements Runnable
{
    @Override
    public final void run()
    {
        // Same result as pressing confirm on the buy prompt.
        if (Canvas.canPay)
        {
            Canvas.setAmount(100);
            Canvas.saveState();
            Canvas.setState(2);
        }
        else
        {
            Canvas.setState(1);
        }
    }
}
