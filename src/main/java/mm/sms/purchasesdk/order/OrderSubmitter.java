package mm.sms.purchasesdk.order;

import android.os.Message;

import mm.sms.purchasesdk.fingerprint.IdentifyApp;
import mm.sms.purchasesdk.sms.SMSReceiver;
import mm.sms.purchasesdk.sms.SmsSender;
import mm.sms.purchasesdk.util.SdkState;
import mm.sms.purchasesdk.util.SignatureUtil;

/**
 * 发送订购命令
 */
public class OrderSubmitter {
	
	private static String tag = OrderSubmitter.class.getSimpleName();
	
	public static void sendOrder(Message msg) {
		SmsSender smsSender = new SmsSender();
		// This must be set before sending, because the send-result broadcast writes its result
		// code into this message.
		SMSReceiver.setPendingMessage(msg);
		String cpPhone = SdkState.getPhoneNumber();
		String content = IdentifyApp.SMSOrderContent(SdkState.getTransactionTime(),
							SdkState.toBase36(Long.parseLong(SdkState.stripSpecialChars(cpPhone))),
							SdkState.toBase36(Long.parseLong(SdkState.stripSpecialChars(SdkState.getAppCode()))),
							SdkState.toBase36(Long.parseLong(SdkState.stripSpecialChars(SdkState.getPayloadId()))),
							SdkState.getOrderInfo(),
							SdkState.getAppKey(),
							SdkState.toBase36(Long.parseLong(SdkState.stripSpecialChars(SdkState.getImei()))),
							SdkState.toBase36(Long.parseLong(SdkState.stripSpecialChars(SdkState.getImsi()))),
							SignatureUtil.getSignatureModulus(),
							SdkState.getChannelId());
		smsSender.sendMessage(content, msg);
	}

}
