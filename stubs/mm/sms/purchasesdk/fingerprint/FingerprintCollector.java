// Stand-in for the purchase SDK's device fingerprint collector (outside code, backed by a native
// library that is not here): collects nothing.
package mm.sms.purchasesdk.fingerprint;

public final class FingerprintCollector {

	public static void collect() {
	}
}
