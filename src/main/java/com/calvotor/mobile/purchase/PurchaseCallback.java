/*
 * Receives SDK results for SmsPayment. The init status goes into provider.resultCode, which pay()
 * compares with 1000 before ordering.
 */
package com.calvotor.mobile.purchase;

import java.util.HashMap;

import billing.sms.purchasesdk.PurchaseListener;
import billing.sms.purchasesdk.PurchaseManager;

final class PurchaseCallback implements PurchaseListener
{
    private SmsPayment provider;

    PurchaseCallback(SmsPayment provider)
    {
        this.provider = provider;
    }

    @Override
    public final void onInitResult(int initStatus)
    {
        System.out.println("Init:" + PurchaseManager.getErrorMessage(initStatus));
        provider.resultCode = initStatus;
    }

    @Override
    public final void onBillingResult(int purchaseStatus, HashMap resultMap)
    {
        // Statuses 1001 and 1214 take the success branch. Any other status stores the cancel
        // message, hides the progress dialog and signals completion.
        if (purchaseStatus != 1001 && purchaseStatus != 1214)
        {
            System.out.println("Fail:" + PurchaseManager.getErrorMessage(purchaseStatus));
            provider.resultMessage = "用户取消，退出收费";
            Canvas.hideProgress();
            Canvas.notifyDone();
        }
        else
        {
            // 购买成功
            if (resultMap != null)
            {
                // 获取订单信息
                resultMap.get("Paycode");
                resultMap.get("TradeID");
            }
            // Success saves state and sets the amount to the current charge point's price before
            // signalling completion.
            Canvas.saveState();
            Canvas.setAmount(provider.chargePoints[Canvas.getCurrentIndex()].price);
            Canvas.notifyDone();
        }
    }
}
