// Stand-in for the purchase SDK's operator network check (outside code). There is no operator
// network here, so it always answers "not connected" and every purchase ends unpaid.
package mm.sms.purchasesdk.util;

import android.content.Context;

public final class ConnectionCheck {

	public static boolean isConnected() {
		return false;
	}

	public static Context getContext() {
		return SdkState.getContext();
	}
}
