// Stand-in for the purchase SDK's operator authentication (outside code, a billing server). It
// refuses every authentication and decodes nothing, so no order can end paid.
package mm.sms.purchasesdk.auth;

import mm.sms.purchasesdk.request.Authenticator;

public final class Util {

	public static boolean checkAuth(Authenticator authenticator) {
		return false;
	}

	/** No decoder: a null key leaves the SDK in test mode. */
	public static String decode(String text) {
		return null;
	}
}
