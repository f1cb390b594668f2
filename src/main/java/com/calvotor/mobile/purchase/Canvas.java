package com.calvotor.mobile.purchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import java.util.Hashtable;

import com.calvotor.mobile.framework.device.GameCore;

/**
 * The game's purchase controller: shows the buy prompt, runs the payment provider and keeps the
 * paid flag of each charge point (one byte each) in a save record.
 */
public final class Canvas
{
    /**
     * GameSdkFacade's charge points: full version, three drivers, two and ten more minutes.
     */
    private static final int POINTS = 6;
    private static final String RECORD = "charge_paid";

    static Context appContext;
    static AlertDialog alertDialog;
    static ProgressDialog progressDialog;
    static GameCallback gameCallback;
    static volatile boolean ready;
    static boolean dialogShowing;
    static boolean autoMode = false;
    static boolean canPay = false;
    static boolean offline = false;
    static boolean resourcesEnabled;
    static int status;
    static int selectedIndex;
    static PaymentProvider provider;
    private static byte[] paid;

    public static void attach(Activity activity)
    {
        appContext = activity;
    }

    /**
     * Builds the charge table (no app id or key, every point on its defaults), starts the provider
     * and loads the saved paid flags.
     */
    public static void create()
    {
        // POINTS + 1 = 7 empty tables, so every point runs on the provider's defaults.
        Hashtable[] table = new Hashtable[POINTS + 1];
        for (int i = 0; i < table.length; i++)
        {
            table[i] = new Hashtable();
        }
        provider = PaymentFactory.createProvider();
        // The flag count comes from provider.init, not POINTS; every index passed in must be below
        // it.
        paid = new byte[provider.init(table)];
        byte[] saved = GameCore.readRecord(RECORD);
        if (saved != null)
        {
            // A longer saved record loses its extra bytes; a shorter one leaves the rest 0, which
            // is unpaid.
            System.arraycopy(saved, 0, paid, 0, Math.min(saved.length, paid.length));
        }
    }

    public static void enable()
    {
        resourcesEnabled = true;
    }

    public static void register(GameCallback callback)
    {
        gameCallback = callback;
    }

    /** No user data is kept. */
    public static void setData(String var, String value)
    {
    }

    /** No events are reported. */
    public static void report(int event)
    {
    }

    public static boolean isFlagSet(int index)
    {
        return paid[index] != 0;
    }

    /**
     * True when the point is paid; otherwise starts its purchase with the buy prompt and returns
     * false.
     */
    public static boolean isUnlocked(int index)
    {
        if (isFlagSet(index))
        {
            return true;
        }
        // Set before the prompt, because setAmount and the messages read selectedIndex later.
        selectedIndex = index;
        gameCallback.prepare();
        // The prompt is only posted to the UI thread, so the call returns false without waiting.
        setState(0);
        return false;
    }

    static Context getContext()
    {
        return appContext;
    }

    static int getCurrentIndex()
    {
        return selectedIndex;
    }

    /**
     * appContext must be an Activity, so attach must run before any dialog is posted.
     */
    static void postOnUi(Runnable task)
    {
        ((Activity) appContext).runOnUiThread(task);
    }

    static void resetResult()
    {
        // Volatile, so notifyDone from another thread is seen by the reader.
        ready = false;
        provider.reset();
    }

    static void notifyDone()
    {
        ready = true;
    }

    static void startPayment()
    {
        provider.pay();
    }

    static void beginSession()
    {
    }

    static void hideProgress()
    {
        postOnUi(new Runnable()
        {
            @Override
            public void run()
            {
                // The progress dialog may not exist yet when this runs.
                if (progressDialog != null)
                {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Marks the current point as paid; only a paid billing result or canPay gets here.
     */
    static void setAmount(int amount)
    {
        // Only in memory; the flag survives a restart only after saveState.
        paid[selectedIndex] = 1;
    }

    static boolean isPurchasable(int index)
    {
        // True when the point is paid, the same test as isFlagSet.
        return paid[index] != 0;
    }

    static void saveState()
    {
        // Writes every flag, one byte per point, in index order.
        GameCore.writeRecord(RECORD, paid);
    }

    /**
     * 0 shows the buy prompt, 1 the progress dialog that runs the payment, 2 the result.
     */
    static void setState(int state)
    {
        // Set before posting, so status already holds the new state while the dialog is still
        // queued.
        status = state;
        switch (state)
        {
            case 0:
                postOnUi(new PromptDialogTask());
                break;
            case 1:
                postOnUi(new ProgressDialogTask());
                break;
            case 2:
                postOnUi(new ConfirmDialogTask());
                break;
            // Any other state changes status only.
            default:
                break;
        }
    }

    static String getPromptMessage()
    {
        return provider.getPrompt(selectedIndex);
    }

    static String getWaitMessage()
    {
        return provider.getWaitMessage();
    }

    static String getResultMessage()
    {
        return provider.getSuccessMessage(selectedIndex);
    }

    static void closeAll(boolean notifyGame)
    {
        // Either dialog may never have been shown, so both are null-checked.
        if (alertDialog != null)
        {
            alertDialog.dismiss();
        }
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
        if (notifyGame)
        {
            gameCallback.finish();
        }
    }
}
