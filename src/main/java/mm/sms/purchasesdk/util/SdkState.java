/*
 * Holds the SDK's process-wide state in static fields and derives values from it. Setters store
 * the context, app credentials, channel, payload and flags that getters and helpers read later,
 * while tryInitialize and reset guard and clear a one-shot initialization. generateTransactionId
 * combines the time since a fixed start with the phone number, app code, payload, IMEI and IMSI,
 * each reduced to digits and written in base 36. initUiAndDisplay reads the screen through
 * appContext and writes scaled sizes into BitmapCache's static fields. setContext must come first,
 * since the telephony, display and package helpers all dereference appContext.
 */
package mm.sms.purchasesdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import mm.sms.purchasesdk.fingerprint.IdentifyApp;
import mm.sms.purchasesdk.ui.BitmapCache;

public final class SdkState {

    /**
     * Set once by tryInitialize and cleared only by reset.
     */
    private static boolean initialized = false;
    /**
     * Type passed to the successful tryInitialize, or -1 while not initialized.
     */
    public static int initType = -1;
    private static Boolean debugFlag = false;
    private static Boolean autoConfirm = true;
    private static Context appContext;
    private static String appId = "";
    private static String appKey = "";
    private static String orderInfo = "";
    private static int screenHeight;
    public static int screenWidth;
    public static float density;
    private static String sdkVersion = "1.2.0";
    private static int billingState = 1;
    private static Boolean sdkReady = false;
    private static String portNumber = "15985";
    private static int timeoutSeconds = 60;
    private static boolean reservedFlag = false;
    private static String appCode = "3005421073";
    private static boolean smsEnabled = true;
    private static String phoneNumber = "";
    private static String imsi = "";
    private static String imei = "";
    private static String extraInfo = "";
    private static boolean useTestAddress = false;
    private static Boolean paymentPending = false;
    public static String osVersion = Build.VERSION.SDK;
    public static String deviceModel = Build.MODEL;
    private static int statusFlag = -1;

    private static String channelId;
    private static String transactionTime = "";
    private static String payloadId = "";
    private static Boolean testMode = false;

    public static String getPayType() {
        return "SMS";
    }

    public static String getReservedValue() {
        return "";
    }

    public static int getStatusFlag() {
        return statusFlag;
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }

    public static String getPayloadId() {
        return payloadId;
    }

    public static String getTransactionTime() {
        return transactionTime;
    }

    public static String getTimeStamp() {
        // Fourteen digits, year first down to seconds, in the default time zone.
        String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
        LogProxy.logDebug("MMBillingSDk", "str time =  " + time);
        return time;
    }

    public static DisplayMetrics getDisplayMetrics() {

        // The resources' own metrics object, so changes made by callers affect that shared object.
        return appContext.getResources().getDisplayMetrics();

    }


    /**
     * Base sizes that initUiAndDisplay scales; both reset and initUiAndDisplay restore them so
     * that scaling never compounds across calls.
     */
    private static void applyDefaultUiSizes() {
        BitmapCache.paddingBottom = 10;
        BitmapCache.paddingTop = 10;
        BitmapCache.marginSmall = 10;
        BitmapCache.topMargin = 20;
        BitmapCache.tallPanelHeightPercent = 1.0F;
        BitmapCache.scale = 1.0F;
        BitmapCache.textSizeSmall = 16F;
        BitmapCache.bodyTextSize = 15F;
        BitmapCache.headerTextSize = 16F;
        BitmapCache.titleTextSize = 18F;
    }

    // seconds elapsed since 2011-01-01, in base 36
    private static String computeTimeSinceEpoch() {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d1 = new Date();
        try {
            // If parsing failed, d1 would stay at the current time and the result would be near
            // "0".
            d1 = sdf.parse("2011-01-01 0:0:0");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date d2 = new Date();

        long diff = d2.getTime() - d1.getTime();

        // Divides by 1000, so the value is in seconds.
        long seconds = diff / (1000);
        return toBase36(seconds);
    }

    // 0-9 as digits, 10-35 as 'A'-'Z'
    private static String digitToChar(long digit) {
        if (digit < 10) {
            return "" + digit;

        }
        // 55 plus 10 is 65, 'A', and 55 plus 35 is 90, 'Z'; digit must be 0 to 35, which toBase36
        // guarantees for non-negative input.
        char l = (char) (55L + digit);
        return String.valueOf(l);
    }

    public static String getChannelId() {
        return channelId;
    }

    /**
     * Collects base-36 digits least significant first, then reverses them. For 100: 100 % 36 = 28
     * ('S') and t = 2 ('2'), so result is "S2" and the return value is "2S", since 2 * 36 + 28 =
     * 100. Zero yields "0".
     */
    public static String toBase36(long digit) {
        LogProxy.logDebug("MMBillingSDk", "t10=  " + digit);
        String tt = "" + digit;
        LogProxy.logDebug("MMBillingSDk", "tt=  " + tt);
        long size = 36;
        String result;
        long t = digit / size;
        result = digitToChar(digit % size);
        while (t > 0) {
            long after = t / size;
            result = result + digitToChar(t % size);
            t = after;
        }

        // reverse() works in place, so reresult itself holds the final order that is returned
        // below.
        StringBuffer reresult = new StringBuffer(result);
        String reverseRes = reresult.reverse().toString();
        LogProxy.logDebug("MMBillingSDk", "result=  " + result);
        LogProxy.logDebug("MMBillingSDk", "reresult=  " + reresult);
        LogProxy.logDebug("MMBillingSDk", "result.length()=  " + result.length());
        return reresult.toString();
    }

    public static void setContext(Context context) {
        appContext = context;
    }

    public static void setTestMode(Boolean mode) {

        testMode = mode;

    }

    public static void setChannelId(String channel) {
        // channel must be non-null; a blank or whitespace-only value is stored as null, which
        // getChannelId then returns.
        if (channel.trim().length() == 0) {
            channelId = null;
        } else {
            channelId = channel;

        }
    }

    public static void setAppCredentials(String appId, String appKey) {
        SdkState.appId = appId;
        SdkState.appKey = appKey;
    }

    public static void setSmsEnabled(boolean enabled) {
        smsEnabled = enabled;
    }

    /**
     * Synchronized so that only one of several concurrent callers gets true; later calls return
     * false until reset clears the flag.
     */
    public static synchronized boolean tryInitialize(int type) {
        if (initialized == false) {
            initialized = true;
            initType = type;
            return true;
        } else {
            return false;
        }
    }

    public static int getTimeout() {
        return timeoutSeconds;
    }

    /**
     * Returns the stored value so callers can use it directly.
     */
    public static String setPayloadId(String payloadId) {
        SdkState.payloadId = payloadId;
        return SdkState.payloadId;
    }

    public static void setStatusFlag(int statusFlag) {
        SdkState.statusFlag = statusFlag;
    }

    public static void setSdkReady(Boolean sdkReady) {
        SdkState.sdkReady = sdkReady;
    }

    public static Boolean getTestMode() {
        return testMode;
    }

    public static void setAutoConfirm(Boolean autoConfirm) {
        SdkState.autoConfirm = autoConfirm;
    }

    public static void setAppCode(String appCode) {
        SdkState.appCode = appCode;
    }

    public static String getNoticeText() {
        return "尊敬的用户，欢迎使用中国移动手机话费支付，您的支付请求将通过短信加密方式发送给中国移动支付系统。支付成功后，您可登陆mm.10086.cn或拨打10086查询购买记录。 ";
    }

    public static void setMobileNumber(String mobileNumber) {
        phoneNumber = mobileNumber;
    }

    public static Boolean isSdkReady() {
        return sdkReady;
    }

    public static void setExtraInfo(String extra) {
        extraInfo = extra;
    }

    public static Context getContext() {
        return appContext;
    }

    public static void setOrderInfo(String info) {
        orderInfo = info;
    }

    public static String getAppId() {
        return appId;
    }

    /**
     * Removes ASCII letters and the listed ASCII and full-width punctuation; digits, whitespace,
     * '-' and '_' stay. For example, "A1.2" becomes "12".
     */
    public static String stripSpecialChars(String original) {
        String regEx = "[a-zA-Z`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        return original.replaceAll(regEx, "");
    }

    public static String getAppKey() {
        return appKey;
    }

    public static Boolean isAutoConfirm() {
        return autoConfirm;
    }


    /**
     * Each numeric input goes through stripSpecialChars, Long.parseLong and toBase36, so each must
     * reduce to a valid long. An empty string, such as the initial payloadId or phoneNumber, makes
     * parseLong throw NumberFormatException. As a side effect this sets transactionTime, which
     * getTransactionTime returns afterwards; appKey is passed as is.
     */
    public static String generateTransactionId() {
        String phoneNumber = getPhoneNumber();
        transactionTime = computeTimeSinceEpoch();
        String re = IdentifyApp.generateTransactionID(transactionTime, toBase36(Long.parseLong(stripSpecialChars(phoneNumber))), toBase36(Long.parseLong(stripSpecialChars(appCode))),
                toBase36(Long.parseLong(stripSpecialChars(payloadId))), toBase36(Long.parseLong(stripSpecialChars(getImei()))), toBase36(Long.parseLong(stripSpecialChars(getImsi()))), appKey);
        return re;
    }

    public static String getOrderInfo() {
        return orderInfo;
    }

    public static String getAppCode() {
        return appCode;
    }

    public static boolean isSmsEnabled() {
        return smsEnabled;
    }

    /**
     * Queries TelephonyManager on each call and caches the result in imsi; a null or empty
     * subscriber ID is replaced by "10086".
     */
    public static String getImsi() {
        TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        imsi = tm.getSubscriberId();
        if (imsi == null || imsi.equals("")) {
            imsi = "10086";
        }

        LogProxy.log(0, "MMBillingSDk", "Imsi-->" + imsi);
        return imsi;
    }

    public static String getImei() {
        TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Same fallback as getImsi, but the log line shows the raw value before the substitution.
        imei = tm.getDeviceId();
        LogProxy.log(0, "MMBillingSDk", "mImei-->" + imei);
        if (imei == null || imei.equals("")) {
            imei = "10086";
        }
        return imei;

    }

    public static String getPhoneNumber() {
        // In test mode the stored number is overwritten with a fixed value, which remains even
        // after testMode is turned off, until setMobileNumber is called.
        if (testMode) {
            phoneNumber = "99999999";
        }
        return phoneNumber;
    }

    public static String getSmsAddress() {
        if (useTestAddress) {
            return "1252013612878427";
        } else {
            return "1065842410";
        }
    }

    /**
     * Clears per-session state but leaves appId, appKey, channelId, appCode, testMode and the
     * phone number unchanged; sdkReady is set to true here, not false. appContext becomes null, so
     * the helpers that use it need setContext again.
     */
    public static synchronized void reset() {
        initialized = false;
        initType = -1;
        appContext = null;
        orderInfo = "";
        billingState = 1;
        payloadId = "";
        sdkReady = true;
        paymentPending = false;
        applyDefaultUiSizes();
    }

    public static int getBillingState() {
        return billingState;
    }

    public static void resetBillingState() {
        billingState = 1;
    }

    public static void initUiAndDisplay() {

        // Defaults are restored first because the scaling below multiplies the current BitmapCache
        // values; without this, a second call would scale sizes that were already scaled.
        applyDefaultUiSizes();
        BitmapCache.registerScaledImages();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        density = displaymetrics.density;
        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;
        BitmapCache.screenWidth = screenWidth;

        // Set before scaling, so on low-density screens the scaled margin starts from 5 instead of
        // 10.
        if (density < 1) {
            BitmapCache.marginSmall = 5;
        }

        if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // Landscape: scale compares the height against 480, and scaleRatio compares the width
            // against 800 as an integer percent. For 800 by 480, scale is 1.0 and scaleRatio is
            // 100, leaving paddings unchanged, and tallPanelHeight is 39 * 480 / 100 = 187 after
            // truncation.
            BitmapCache.scale = screenHeight / 480F;
            BitmapCache.tallPanelHeightPercent = 39F;
            BitmapCache.tallPanelHeight = (int) ((39F * screenHeight) / 100F);
            BitmapCache.panelHeightPercent = 31F;
            BitmapCache.panelHeight = (int) ((31F * screenHeight) / 100F);
            // Integer division truncates: a width of 854 gives 85400 / 800 = 106.
            BitmapCache.scaleRatio = screenWidth * 100 / 800;
            BitmapCache.paddingBottom = (int) ((BitmapCache.scaleRatio * BitmapCache.paddingBottom) / 100.0F);
            BitmapCache.paddingTop = (int) ((BitmapCache.scaleRatio * BitmapCache.paddingTop) / 100.0F);
            BitmapCache.marginSmall = (int) ((BitmapCache.scaleRatio * BitmapCache.marginSmall) / 100.0F);
            BitmapCache.topMargin = (int) ((BitmapCache.scaleRatio * BitmapCache.topMargin) / 100.0F);
            BitmapCache.useLargeButton = true;
            // Text sizes are rescaled only when density is exactly 1; other densities keep the
            // defaults from applyDefaultUiSizes.
            if (density == 1) {
                BitmapCache.titleTextSize = BitmapCache.titleTextSize * BitmapCache.scale;
                BitmapCache.bodyTextSize = (BitmapCache.bodyTextSize * BitmapCache.scaleRatio) / 100.0F;
                BitmapCache.headerTextSize = BitmapCache.headerTextSize * BitmapCache.scale;
            }
        } else {

            // Portrait: both scale and scaleRatio compare the height against 800. For 720 by 1280,
            // scale is 1.6 and scaleRatio is 160, so paddingBottom becomes 160 * 10 / 100 = 16 and
            // panelHeight becomes 35 * 1280 / 100 = 448.
            BitmapCache.scale = screenHeight / 800F;
            BitmapCache.tallPanelHeightPercent = 42F;
            BitmapCache.tallPanelHeight = (int) ((42F * screenHeight) / 100F);
            BitmapCache.panelHeightPercent = 35F;
            BitmapCache.panelHeight = (int) ((35F * screenHeight) / 100F);
            BitmapCache.scaleRatio = screenHeight * 100 / 800;
            BitmapCache.paddingBottom = (int) ((BitmapCache.scaleRatio * BitmapCache.paddingBottom) / 100.0F);
            BitmapCache.paddingTop = (int) ((BitmapCache.scaleRatio * BitmapCache.paddingTop) / 100.0F);
            BitmapCache.marginSmall = (int) ((BitmapCache.scaleRatio * BitmapCache.marginSmall) / 100.0F);
            BitmapCache.topMargin = (int) ((BitmapCache.scaleRatio * BitmapCache.topMargin) / 100.0F);
            if (density == 1) {
                BitmapCache.titleTextSize = BitmapCache.titleTextSize * BitmapCache.scale;
                BitmapCache.bodyTextSize = (BitmapCache.bodyTextSize * BitmapCache.scaleRatio) / 100.0F;
                BitmapCache.headerTextSize = BitmapCache.headerTextSize * BitmapCache.scale;
            }
            BitmapCache.useLargeButton = false;

        }

    }

    public static String getPortNumber() {
        return portNumber;
    }

    /**
     * Builds dataDir + "/Files", creating that single directory level if it is absent, and returns
     * the path of mobile.so inside it; the file itself is not created here.
     */
    public static String getDataFilesPath() {

        String path = null;
        PackageManager pm = appContext.getPackageManager();
        try {
            path = pm.getApplicationInfo(appContext.getPackageName(), 0).dataDir;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        path = path + "/Files";
        File curFile = new File(path);
        if (!curFile.exists()) {
            curFile.mkdir();
        }
        path = path + "/mobile.so";
        return path;
    }

    /**
     * Looks up this app's own PackageInfo through appContext.
     */
    public static String getPackageName() {
        PackageInfo info = null;
        try {
            info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        return info.packageName;
    }

    public static String getVersionName() {
        PackageInfo info = null;
        try {
            info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        return info.versionName;
    }


}
