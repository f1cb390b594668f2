package mm.sms.purchasesdk.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.telephony.SmsManager;

import mm.sms.purchasesdk.fingerprint.IdentifyApp;
import mm.sms.purchasesdk.util.LogProxy;
import mm.sms.purchasesdk.util.SdkState;

public class SMSReceiver extends BroadcastReceiver {

	public static String sendAction = "aspire.iap.SMS_SEND_ACTIOIN";
	public static String deliveredAction = "aspire.iap.SMS_DELIVERED_ACTION";
	private final String tag = "SMSReceiver";
	private static Message pendingMessage;
	public static Boolean finished = false;
	/**
	 * Extra key for the per-send token. SmsSender puts the same value into its sent intent, so a
	 * broadcast without the current token is ignored.
	 */
	static final String TOKEN_EXTRA = "aspire.iap.SMS_SEND_TOKEN";
	private static String pendingToken;

	public static void setPendingMessage(Message msg) {
		pendingMessage = msg;
	}

	static void setPendingToken(String token) {
		pendingToken = token;
	}

	/**
	 * Returns false when no send has stored a token yet, or when the intent's extra is absent or
	 * different.
	 */
	private static boolean matchesPendingToken(Intent intent) {
		String expected = pendingToken;
		return expected != null && expected.equals(intent.getStringExtra(TOKEN_EXTRA));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		LogProxy.logDebug(tag, "is receiver finished\uff1a" + finished);
		// SmsTimer sets finished to true after a timeout, so a send result that arrives later does
		// not report a second time.
		if (!finished && sendAction.equals(intent.getAction())
				&& matchesPendingToken(intent)) {
			try {
				// Any other result code, such as no service or radio off, falls through without
				// reporting and without cancelling the timer, so the timer reports a timeout
				// instead.
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					SmsTimer.setCancelled(true);
					// When auto-confirm is on, the native library records the send with the port,
					// device ids, app id and data path before the result is reported.
					if (SdkState.isAutoConfirm())
						IdentifyApp.saveSMS(SdkState.getPortNumber(),
								SdkState.getImei(), SdkState.getImsi(),
								SdkState.getAppId(), SdkState.getDataFilesPath());
					// Example: initType 0 gives 1000, initType 2 gives 1001, and any other value
					// gives -1.
					switch (SdkState.initType) {
					case 0:
						pendingMessage.arg1 = 1000;
						break;
					case 2:
						pendingMessage.arg1 = 1001;
						break;
					default:
						pendingMessage.arg1 = -1;
						break;
					}
					pendingMessage.sendToTarget();
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					SmsTimer.setCancelled(true);
					switch (SdkState.initType) {
					case 0:
						pendingMessage.arg1 = 1110;
						break;
					case 2:
						pendingMessage.arg1 = 1213;
						break;
					default:
						pendingMessage.arg1 = -1;
						break;
					}
					pendingMessage.sendToTarget();
					break;
				}
			} catch (Exception e) {
				e.getStackTrace();
			}
		}
	}

}
