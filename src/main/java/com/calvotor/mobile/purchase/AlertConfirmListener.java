/*
 * Handles the confirm button of the buy prompt. When Canvas.canPay is set, it records an amount of
 * 100, saves state and moves to state 2; otherwise it moves to state 1.
 */
package com.calvotor.mobile.purchase;

import android.content.DialogInterface;

final class AlertConfirmListener implements DialogInterface.OnClickListener
{
    private PromptDialogTask owner;

    AlertConfirmListener(PromptDialogTask owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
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
