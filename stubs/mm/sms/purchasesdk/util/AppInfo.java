// Stand-in for the purchase SDK's app info holder (outside code): keeps the package name it is given.
package mm.sms.purchasesdk.util;

public final class AppInfo {
	private static String packageName;

	public static void setPackageName(String name) {
		packageName = name;
	}
}
