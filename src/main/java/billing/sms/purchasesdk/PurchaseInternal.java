/*
 * Runs the static steps of the SMS purchase flow, with all shared state held in SdkState. init
 * reads the configuration once and fills SdkState, and it records success in a static flag.
 * configure checks the app credentials and is called from TaskThread.init. onOrderResult and
 * sendResult are called by ResultHandler and turn result codes into callback, dialog or follow-up
 * message calls.
 */
package billing.sms.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;

import mm.sms.purchasesdk.auth.Util;
import mm.sms.purchasesdk.config.ResourceReader;
import mm.sms.purchasesdk.fingerprint.FingerprintCollector;
import mm.sms.purchasesdk.fingerprint.IdentifyApp;
import mm.sms.purchasesdk.state.StateManager;
import mm.sms.purchasesdk.ui.DialogManager;
import mm.sms.purchasesdk.util.AppInfo;
import mm.sms.purchasesdk.util.ConnectionCheck;
import mm.sms.purchasesdk.util.LogProxy;
import mm.sms.purchasesdk.util.SdkState;
import mm.sms.purchasesdk.util.SimChecker;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PurchaseInternal {
    private static final String TAG = PurchaseInternal.class.getSimpleName();
    /**
     * Set to true only on the success paths of init. The 1105 and 1200 returns leave it false, so
     * a later call repeats the whole setup.
     */
    private static boolean initialized;

    static {
        initialized = false;
    }

    /**
     * @param infoContext 上下文
     * @return 初始化计费点信息结果码
     */
    public static int init(Context infoContext) {
        // A repeat call after a successful init returns 0 without touching SdkState again.
        if (initialized) {
            return 0;
        }
        AppInfo.setPackageName(infoContext.getPackageName());
        SdkState.setContext(ConnectionCheck.getContext());
        SdkState.setSdkReady(SimChecker.isChinaMobileSim(infoContext));
        FingerprintCollector.collect();

        // When SimChecker rejects the SIM, init returns 1105 before any configuration is read. The
        // SIM check and fingerprint collection run again on the next call.
        if (!SdkState.isSdkReady()) {
            return 1105;
        }
        String info = ResourceReader.loadConfig();
        // With no configuration, init selects test mode and falls through to mark itself
        // initialized, returning 0.
        if (info == null) {
            SdkState.setTestMode(true);
        } else {
            String key = Util.decode(info);
            // The decoded value is only tested for being non-blank. The XML parser below reads the
            // raw info string.
            if (key != null && key.trim().length() > 0) {
                SdkState.setTestMode(false);
                try {
                    XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
                    byte[] rawInfo = info.getBytes();
                    xmlPullParser.setInput(new ByteArrayInputStream(rawInfo), "utf-8");
                    int eventType = xmlPullParser.getEventType();
                    // ProgramId adds 1 and channel adds 2, so one of each totals 3. Channelcode is
                    // optional and adds nothing.
                    int returnFlag = 0;
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        switch (eventType) {
                            case XmlPullParser.START_TAG:
                                String nodeName = xmlPullParser.getName();
                                if ("ProgramId".equals(nodeName)) {
                                    // nextText consumes the element text and leaves the parser on
                                    // its END_TAG, so the next() at the loop end moves past that
                                    // element.
                                    String nodeValue = xmlPullParser.nextText();
                                    LogProxy.logDebug(TAG, "aProgramId = " + nodeValue);
                                    SdkState.setMobileNumber(IdentifyApp.decryptPapaya(nodeValue));
                                    LogProxy.logDebug(TAG, "aProgramId = " + IdentifyApp.decryptPapaya(nodeValue));
                                    returnFlag++;
                                } else if ("channel".equals(nodeName)) {
                                    String nodeValue = xmlPullParser.nextText();
                                    LogProxy.logDebug(TAG, "achannel = " + nodeValue);
                                    SdkState.setAppCode(nodeValue);
                                    returnFlag += 2;
                                } else if ("Channelcode".equals(nodeName)) {
                                    String nodeValue = xmlPullParser.nextText();
                                    LogProxy.logDebug(TAG, "aChannelcode = " + nodeValue);
                                    SdkState.setExtraInfo(IdentifyApp.decryptPapaya(nodeValue));
                                    LogProxy.logDebug(TAG, "aProgramId = " + IdentifyApp.decryptPapaya(nodeValue));
                                }
                                break;
                            case XmlPullParser.TEXT:
                            case XmlPullParser.END_TAG:
                            default:
                                break;
                        }
                        eventType = xmlPullParser.next();
                    }
                    // Any total other than 3 fails with 1200 and leaves init uninitialized.
                    if (returnFlag != 3) {
                        return 1200;
                    }
                } catch (XmlPullParserException e) {
                    LogProxy.logErrorWithException(TAG, "failed to read mmiap.xml excepiton. ", e);
                    return 1200;
                } catch (IOException e) {
                    LogProxy.logErrorWithException(TAG, "failed to read mmiap.xml. io excetion ", e);
                    return 1200;
                }
            } else {
                // A blank decoded key is treated like a missing configuration: test mode,
                // initialized, result 0.
                SdkState.setTestMode(true);
                initialized = true;
                return 0;
            }
        }
        initialized = true;
        return 0;
    }

    /**
     * 订购结果
     */
    public static void onOrderResult(Handler primaryHandler, Handler secondaryHandler, PurchaseRequest callback,
                                     int code) {
        StateManager.lock();
        StateManager.unlock();

        // For 1001 or 1214 the dialog gets a map with the pay code and trade id read from
        // SdkState.
        if (1001 == code
                || 1214 == code) {
            HashMap<String, Object> extraInfo = new HashMap<String, Object>();
            extraInfo.put("Paycode", SdkState.getPayloadId());
            extraInfo.put("TradeID", SdkState.getOrderInfo());
            callback.showDialog(code, extraInfo);
        } else if (code == 1202) {
            DialogManager dialogManager = DialogManager.getInstance();
            dialogManager.show(primaryHandler, secondaryHandler, callback, TaskThread.getAuthenticator());
        } else {
            // The callback gets an empty map only while TaskThread.busy is set, meaning
            // TaskHandler had started submitting an order. Otherwise it gets null.
            HashMap<String, Object> extraInfo = null;
            if (TaskThread.isBusy()) {
                extraInfo = new HashMap<String, Object>();
            }
            LogProxy.logError("PurchaseInternal"," order fail ="+code);
            callback.showDialog(code, extraInfo);
        }
    }

    /**
     * 发送错误信息
     */
    public static void sendResult(Handler handler, PurchaseRequest callback, int code) {
        StateManager.lock();
        StateManager.unlock();

        // For initType 2, finishing init posts what=2 with arg1 0 to the handler. When that
        // handler is a TaskHandler, this runs as an order request with code 0, so init chains
        // straight into TaskThread.auth.
        switch (SdkState.initType) {
            case 2:
                Message msg = handler.obtainMessage();
                msg.what = 2;
                msg.obj = callback;
                msg.arg1 = 0;
                msg.sendToTarget();
                break;

            case 0:
                // When the SDK is not ready but SMS is enabled, the callback gets 1000 whatever
                // code was passed.
                if (!SdkState.isSdkReady() && SdkState.isSmsEnabled()) {
                    callback.initFinish(1000);
                    break;
                }
                callback.initFinish(code);
                break;
            default:
                break;
        }

    }

    /**
     * 检查appid和appkey, 保存它们并刷新SIM状态; 成功返回1000, 否则1101
     */
    public static int configure(Context context) {
        String aid = SdkState.getAppId();
        String apk = SdkState.getAppKey();
        // A null or whitespace-only app id or app key fails with 1101 before anything is stored.
        if (aid == null || aid.trim().length() == 0) {
            LogProxy.logError("PurchaseInternal", "appid is null");
            return 1101;
        } else if (apk == null || apk.trim().length() == 0) {
            LogProxy.logError("PurchaseInternal", "appkey is null");
            return 1101;
        }

        SdkState.setAppCredentials(aid, apk);
        // The SIM readiness flag is refreshed on every configure call, not only in init.
        SdkState.setSdkReady(SimChecker.isChinaMobileSim(context));
        return 1000;
    }
}
