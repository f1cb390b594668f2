/*
 * Builds and sends one delimited analytics record for a payment stage. Callers set stage, bracket
 * the work with recordStart and recordEnd, then call sendReport, which reads those shared static
 * timestamps, gathers app, device and order details from SdkState, joins them with "@@" and hands
 * a stage key plus the joined string to AgentReporter.sendActionLog.
 */
package mm.sms.purchasesdk.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Calendar;

import com.obsalia.AgentReporter;
import mm.sms.purchasesdk.util.SdkState;

public final class DAHelper {

    /**
     * Seconds since the epoch, set by recordStart; it stays 0 until that is called, and 0 is then
     * reported.
     */
    private static long startTime = 0;

    private static long endTime = 0;
    private static long lastSeen = 0l;

    /**
     * Selects the report: 1 init, 2 auth, 3 pay; any other value, including the initial -1, sends
     * "unknown" as both key and value.
     */
    public static int stage = -1;// 1,2,3

    public static void recordStart() {
        // Integer division drops the milliseconds, so 1700000000999 ms becomes 1700000000.
        startTime = Calendar.getInstance().getTimeInMillis() / 1000;
    }

    public static void recordEnd() {
        endTime = Calendar.getInstance().getTimeInMillis() / 1000;
    }

    /**
     * 发送数据业务锚点统计报告。
     */
    public static void sendReport() {

        Context ctx = SdkState.getContext();

        String keycode = "unknown";

        // The key chosen here pairs with the value layout chosen by the second switch on the same
        // stage.
        switch (stage) {
        case 1:
            keycode = "_pay_init";
            break;
        case 2:
            keycode = "_pay_auth";
            break;
        case 3:
            keycode = "_pay_pay";
            break;
        }

        String appID = SdkState.getAppId();
        String transID = SdkState.getPayloadId();
        String orderid = SdkState.getOrderInfo();
        String result = String.valueOf(SdkState.getStatusFlag());
        String apppackage = SdkState.getPackageName();
        String appversion = SdkState.getVersionName();
        String code = SdkState.getAppCode();
        String phone = SdkState.getPhoneNumber();
        String imsi = SdkState.getImsi();
        String imei = SdkState.getImei();
        String device = android.os.Build.MODEL;
        String osversion = android.os.Build.VERSION.RELEASE;
        // Screen size written as width*height, for example 1080*1920.
        String ua = SdkState.getDisplayMetrics().widthPixels + "*" + SdkState.getDisplayMetrics().heightPixels;
        String netState = SdkState.getReservedValue();
        String payType = SdkState.getPayType();
        String sdkVersion = SdkState.getSdkVersion();

        // These locals shadow the static fields, so the class name is needed to read the recorded
        // times.
        String startTime = String.valueOf(DAHelper.startTime);
        String endTime = String.valueOf(DAHelper.endTime);
        // Always empty, leaving an empty slot between two "@@" separators.
        String longitude = "";

        String value = "unknown";
        switch (stage) {
        case 1:
            value = appID + "@@" + apppackage + "@@" + appversion + "@@" + code + "@@" + phone + "@@" + imsi + "@@" + imei
                            + "@@" + device + "@@" + osversion + "@@" + ua + "@@" + payType + "@@" + netState + "@@"
                            + longitude + "@@" + sdkVersion + "@@" + startTime + "@@" + endTime;
            break;
        case 2:
            // Auth and pay use the same field order; only the key from the first switch tells them
            // apart.
            value = appID + "@@" + transID + "@@" + "1" + "@@" + orderid + "@@" + result + "@@" + apppackage + "@@"
                            + appversion + "@@" + code + "@@" + phone + "@@" + imsi + "@@" + imei + "@@" + payType + "@@"
                            + netState + "@@" + longitude + "@@" + sdkVersion + "@@" + startTime + "@@" + endTime;
            break;
        case 3:
            value = appID + "@@" + transID + "@@" + "1" + "@@" + orderid + "@@" + result + "@@" + apppackage + "@@"
                            + appversion + "@@" + code + "@@" + phone + "@@" + imsi + "@@" + imei + "@@" + payType + "@@"
                            + netState + "@@" + longitude + "@@" + sdkVersion + "@@" + startTime + "@@" + endTime;
            break;
        }

        Log.d("DAHelper", value);

        AgentReporter.sendActionLog(ctx, keycode, value);
    }

}
