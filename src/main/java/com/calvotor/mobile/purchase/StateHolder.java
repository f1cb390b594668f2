/*
 * Holds a mode, a millisecond delay and an enabled flag, all starting at zero or false.
 */
package com.calvotor.mobile.purchase;

final class StateHolder
{
    int mode = 0;
    int delayMillis = 0;
    boolean enabled = false;

    public StateHolder()
    {
    }
}
