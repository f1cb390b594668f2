package mm.sms.purchasesdk.sms;

import android.os.Message;

import mm.sms.purchasesdk.util.LogProxy;
import mm.sms.purchasesdk.util.SdkState;

public final class SmsTimer extends Thread {

	/**
	 * This flag is shared by every timer. Each new timer resets it to false, so it reflects only
	 * the latest send.
	 */
	private static Boolean cancelled = false;
	private int remainingSeconds;
	private final String tag = "Timer";
	private Message message;

	public SmsTimer(int remainingSeconds, Message message) {
		super();
		cancelled = false;
		this.remainingSeconds = remainingSeconds;
		this.message = message;
	}

	public static void setCancelled(Boolean cancelled) {
		SmsTimer.cancelled = cancelled;
	}

	@Override
	public final void run() {
		super.run();
		// An interrupt is printed and the loop goes on, so the countdown still runs to its end.
		while (!cancelled && remainingSeconds > 0) {
			SMSReceiver.finished = false;
			try {
				Thread.sleep(1000);
				remainingSeconds--;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// A cancel leaves remainingSeconds above zero and skips the report. A timeout of 0 reports
		// at once, while a negative timeout never reports.
		if (remainingSeconds == 0) {
			LogProxy.logDebug(tag, "send message failed,is timeout ");
			SMSReceiver.finished = true;
			switch (SdkState.initType) {
			case 0:
				message.arg1 = 1114;
				break;
			case 2:
				message.arg1 = 1214;
				break;
			default:
				message.arg1 = -1;
				break;
			}
			message.sendToTarget();
		}
	}

}
