/*
 * Drains messages from MessageCenter for a context and dispatches each by its three-letter prefix,
 * act, evn or err, to the matching handler. An empty message or a false handler result ends the
 * loop. Pending items are sent afterwards.
 */
package com.obsalia;

import android.content.Context;

final class ActionRunner implements Runnable
{
    private Context context;

    ActionRunner(Context context)
    {
        this.context = context;
    }

    @Override
    public final void run()
    {
        // When labels is 2, processing starts only after waiting MessageCenter.timeoutMs.
        if (MessageCenter.labels == 2)
        {
            try
            {
                Thread.sleep(MessageCenter.timeoutMs);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
        boolean continueRunning = true;
        while (true)
        {
            String message = MessageCenter.nextMessage(context);
            // continueRunning is checked after the next message is fetched, so a handler returning
            // false ends the loop on the following pass, after one more nextMessage call.
            if ((message.equals("")) || (!continueRunning))
            {
                break;
            }
            else if (message.substring(0, 3).equals("act"))
            {
                continueRunning = MessageCenter.handleAction(context, message);
            } else if (message.substring(0, 3).equals("evn"))
            {
                continueRunning = MessageCenter.handleEvent(context, message, null);
            } else if (message.substring(0, 3).equals("err"))
            {
                continueRunning = MessageCenter.handleError(context, message);
            }
            if (continueRunning)
            {
                try
                {
                    Thread.sleep(0);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }
        // Runs once after the loop, whether it ended on an empty message or a handler's false
        // result.
        if (MessageCenter.hasPending(this.context)) {
            MessageCenter.sendPending(this.context);
        }
    }
}
