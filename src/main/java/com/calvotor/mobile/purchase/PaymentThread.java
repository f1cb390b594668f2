package com.calvotor.mobile.purchase;

/**
 * Runs the payment on a background thread and waits for its result
 */
final class PaymentThread extends Thread
{
    private ProgressDialogTask owner;

    PaymentThread(ProgressDialogTask owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        // The steps run in this order, then the thread polls every 10 ms until Canvas.ready is
        // set; it never times out.
        Canvas.resetResult();
        Canvas.gameCallback.run();
        if(Canvas.resourcesEnabled){
            Canvas.startPayment();
        }

        // 等待就绪标志
        while (!Canvas.ready){
            // Canvas.ready must be set by another thread, because nothing in this method sets it.
            try{
                Thread.sleep(10);
            }catch (InterruptedException e){
                // An interrupt is only logged and the loop keeps polling, so interrupting the
                // thread cannot end the wait.
                e.printStackTrace();
            }
        }
        Canvas.beginSession();

        // In auto mode the state is saved only for a purchasable point and everything is then
        // closed; otherwise the state is set from purchasability, status and offline, and no
        // branch may apply.
        if (Canvas.autoMode)
        {
            if (Canvas.isPurchasable(Canvas.selectedIndex))
            {
                Canvas.saveState();
            }
            Canvas.closeAll(true);
        }

        else
        {
            if (Canvas.isPurchasable(Canvas.selectedIndex)) // 该收费点可计费
            {
                Canvas.saveState();
                Canvas.setState(2);
            }
            else if (Canvas.status == 2)
            {
                Canvas.setState(2);
            }
            else if (Canvas.offline == false)
            {
                Canvas.setState(0);
            }
        }
    }
}
