// Stand-in for the purchase SDK's order authenticator (outside code): a token that auth.Util refuses.
package mm.sms.purchasesdk.request;

public final class Authenticator {
}
