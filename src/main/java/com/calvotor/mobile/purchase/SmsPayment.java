/*
 * Bridges the game to the SMS purchase SDK. init reads the app id and key from row 0, starts the
 * SDK with a PurchaseCallback and turns each later row into a ChargePoint. pay either posts a
 * PurchaseTask or, when the stored init status is not 1000, posts a toast, hides progress and
 * signals completion. reset clears the resultMessage the callback writes.
 */
package com.calvotor.mobile.purchase;

import java.util.Hashtable;

import billing.sms.purchasesdk.PurchaseListener;
import billing.sms.purchasesdk.PurchaseManager;

/**
 * 在线收费计费种类，该类是上层业务程序与收费程序交互的桥梁，所有收费的的操作都在此处理
 */
public final class SmsPayment implements PaymentProvider
{
    private String appId = null;       // 应用编号
    private String appKey = null;      // 应用key
    /**
     * Created once in the constructor and passed both to SDK initialization and to each order, so
     * init and billing results reach this same object.
     */
    PurchaseListener callback; // 购买回调
    PurchaseManager sdk;
    ChargePoint chargePoints[]; // 所有计费点,连续存储,从0开始
    int resultCode;
    String resultMessage;

    public SmsPayment()
    {
        callback = new PurchaseCallback(this);
    }

    /**
     * 初始化，收费文件解析时从此处进
     *
     * @param chargeTable 收费文件的收费信息
     */
    @Override
    public int init(Hashtable[] chargeTable)
    {
        // 获取应用程序ID和应用程序KEY
        appId = (String) chargeTable[0].get("APPID");
        appKey = (String) chargeTable[0].get("APPKEY");

        //初始化网络短信接口
        sdk = PurchaseManager.getInstance();
        // A failing SDK setup is only printed. Parsing continues, and pay later sees whatever
        // status the callback stored, 0 if none.
        try
        {
            PurchaseManager.initialize(appId, appKey);
            sdk.initialize(Canvas.getContext(), callback);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // Row 0 holds only app settings, so a table of 4 rows yields 3 charge points in slots 0 to
        // 2 with ids "1" to "3", and init returns 3.
        chargePoints = new ChargePoint[chargeTable.length - 1];
        for (int count = 1; count < chargeTable.length; ++count)
        {

            String id = "" + count;
            String chargeType = (String) chargeTable[count].get("收费点类型");
            if (chargeType == null) // 常规,1类型
                chargeType = "01";

            // A missing price becomes 0; a non-numeric one throws NumberFormatException out of
            // init.
            String str = (String) chargeTable[count].get("收费点价格");
            int price = 0;
            if (str == null)
                price = 0;
            else
                price = Integer.parseInt(str);
            str = (String) chargeTable[count].get("收费点提示文字");
            String promptMsg = "是否激活游戏?";
            if (str != null)
                promptMsg = str;
            // Only the exact text "true" marks a point repeatable.
            str = (String) chargeTable[count].get("可重复收费点");
            boolean isRepeat = false;
            if (str != null)
                if (str.equals("true"))
                    isRepeat = true;
            str = (String) chargeTable[count].get("消费代码");
            String consumeCode = "";
            if (str != null)
                consumeCode = str;
            str = (String) chargeTable[count].get("成功提示文字");

            // The thanks text defaults to null, so getSuccessMessage can return null even for a
            // purchasable point.
            String thanksMsg = null;
            if (str != null)
                thanksMsg = str;
            // 如果有新的收费点添加,请在这儿修改
            chargePoints[count - 1] = new ChargePoint(count - 1, id, chargeType, promptMsg, price, isRepeat, consumeCode);
            chargePoints[count - 1].msgThanks = thanksMsg;
        }
        return chargeTable.length - 1;
    }

    /**
     * 返回计费提示字符串
     */
    @Override
    public String getPrompt(int selected)
    {
        // Negative indexes, and indexes past the last point, give null rather than an exception.
        if (selected < 0)
        {
            return null;
        }
        if (selected >= chargePoints.length)
        {
            return null;
        }

        return chargePoints[selected].prompt;
    }

    /**
     * 计费信息复位
     */
    @Override
    public void reset()
    {
        resultMessage = null;
    }

    /**
     * 返回计费成功的提示字符串
     */
    @Override
    public String getSuccessMessage(int selected)
    {
        if (selected < 0)
        {
            return null;
        }
        if (selected >= chargePoints.length)
        {
            return null;
        }
        // A thanks message is given only once Canvas reports the point as purchasable.
        if (!Canvas.isPurchasable(selected))
        {
            return null;
        }
        return chargePoints[selected].msgThanks;
    }

    /**
     * 发起计费，初始化未成功时提示原因并结束
     */
    @Override
    public void pay()
    {
        // Only init status 1000 lets the order go ahead, posted to the UI thread as a
        // PurchaseTask.
        if (resultCode == 1000)
        {
            Canvas.postOnUi(new PurchaseTask(this));
        }
        else
        {
            // Any other status shows the SDK's error text, hides the wait dialog and signals
            // completion without ordering.
            Canvas.postOnUi(new ToastTask(this));
            Canvas.hideProgress();
            Canvas.notifyDone();
        }
    }

    /**
     * 配置等待界面的信息
     *
     * @return 显示配置后的界面信息
     */
    @Override
    public String getWaitMessage()
    {
        return "正在发送短信...";
    }
}
