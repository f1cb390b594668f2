/*
 * Reports true when the SIM's operator code or serial-number prefix matches a fixed set, and false
 * whenever ConnectionCheck.isConnected() is false.
 */
package mm.sms.purchasesdk.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SimChecker {

	private static final String TAG = SimChecker.class.getSimpleName();

	public static boolean isChinaMobileSim(Context context) {

		if (!ConnectionCheck.isConnected()) {
			return false;
		} else {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String operator = tm.getSimOperator();
			String serialNo = tm.getSimSerialNumber();
			if (serialNo != null && serialNo.trim().length() > 0) {
				serialNo = serialNo.substring(0, 6);
			}
			// A match on any one of the three operator codes or on the six-character serial prefix
			// is enough; operator "46002", for example, returns true whatever the serial.
			if ("46000".equals(operator) || "46002".equals(operator)
					|| "46007".equals(operator) || "898600".equals(serialNo)) {
				return true;
			} else {
				return false;
			}
		}
	}

}
