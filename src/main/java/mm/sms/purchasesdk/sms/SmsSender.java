package mm.sms.purchasesdk.sms;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Message;
import android.telephony.gsm.SmsManager;

import java.util.UUID;

import mm.sms.purchasesdk.util.LogProxy;
import mm.sms.purchasesdk.util.SdkState;

public final class SmsSender {

	private String tag = "SMSManager";

	public final void sendMessage(final String content, Message msg) {
		String address = SdkState.getSmsAddress();
		LogProxy.logDebug(tag, "send message address:" + address);
		LogProxy.logDebug(tag, "send message:" + content);
		SmsManager smsManager = SmsManager.getDefault();

		try {
			// The token is stored in SMSReceiver before the send so that the result broadcast for
			// this send can be matched. A newer send replaces it.
			String token = UUID.randomUUID().toString();
			SMSReceiver.setPendingToken(token);
			Intent sendSmsIntent = new Intent(SMSReceiver.sendAction);
			sendSmsIntent.putExtra(SMSReceiver.TOKEN_EXTRA, token);
			Intent deliveredSmsIntent = new Intent(SMSReceiver.deliveredAction);

			// FLAG_UPDATE_CURRENT makes the existing PendingIntent with request code 0 take this
			// send's token extra rather than keep an older one.
			smsManager.sendTextMessage(
					address,
					null,
					content,
					PendingIntent.getBroadcast(SdkState.getContext()
							.getApplicationContext(), 0, sendSmsIntent,
							PendingIntent.FLAG_UPDATE_CURRENT),
					PendingIntent.getBroadcast(SdkState.getContext()
							.getApplicationContext(), 0, deliveredSmsIntent, 0));

			// The timer starts only after sendTextMessage returns. If that call throws, the
			// exception is printed and no timer runs for this message.
			SmsTimer timer = new SmsTimer(SdkState.getTimeout(), msg);
			timer.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
