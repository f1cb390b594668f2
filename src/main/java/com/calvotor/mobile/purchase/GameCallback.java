package com.calvotor.mobile.purchase;

/**
 * Callbacks the game supplies; run is called from the payment threads.
 */
public interface GameCallback
{
    void prepare();
    void run();
    void finish();
}
