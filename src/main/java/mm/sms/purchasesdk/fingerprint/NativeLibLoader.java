package mm.sms.purchasesdk.fingerprint;

import android.content.ContextWrapper;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import mm.sms.purchasesdk.util.SdkState;

public final class NativeLibLoader {

	private static Boolean initialized = true;
	/**
	 * Holds IdentifyApp.getLastError() from the most recent init run; it is updated only when
	 * findAbi does not throw.
	 */
	private static int lastError = 0;
	
	public NativeLibLoader(){
		
		try {
			IdentifyApp.init(SdkState.getContext(), findAbi());
			NativeLibLoader.lastError = IdentifyApp.getLastError();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads android.os.SystemProperties.get(key, default) through reflection, since that class is
	 * not part of the public SDK. Returns null when the class or method cannot be found or when
	 * the call fails.
	 */
	private static String getSystemProperty(String key) {
		Class<?> clazz = null;
		try {
			clazz = Class.forName("android.os.SystemProperties");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		Method getMethod = null;
		try {
			getMethod = clazz.getMethod("get", String.class, String.class);
		} catch (SecurityException e) {
			e.printStackTrace();
			return null;
		} catch (NoSuchMethodException e) {

			e.printStackTrace();
			return null;
		}
		String value = null;
		try {
			// The second argument is the default returned when the property is unset.
			value = (String) (getMethod.invoke(null, key, null));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		return value;

	}

	public static void init() {

		try {
			IdentifyApp.init(SdkState.getContext(), findAbi());
			NativeLibLoader.lastError = IdentifyApp.getLastError();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Picks the ABI whose native libraries are packaged in the APK
	private static String findAbi() throws IOException {
		String abi = NativeLibLoader.getSystemProperty("ro.product.cpu.abi");
		String abi2 = NativeLibLoader.getSystemProperty("ro.product.cpu.abi2");

		// Example: with abi "armeabi-v7a" and abi2 "armeabi", an entry "lib/armeabi-v7a/x.so"
		// returns the first at once. If only "lib/armeabi/x.so" entries exist, the second is
		// returned after the full scan. With neither folder present, or abi unset, the result is
		// null.
		if (abi != null) {
			// The cast requires the SDK context to be a ContextWrapper, which Activity and
			// Application both are.
			String appPackagePath = ((ContextWrapper) SdkState.getContext())
					.getPackageCodePath();
			ZipFile zip = new ZipFile(appPackagePath);
			Enumeration<? extends ZipEntry> entries = zip.entries();
			boolean validAbi2 = false;
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (entry.getName().startsWith("lib/" + abi + "/")) {
					return abi;
				} else if (entry.getName().startsWith("lib/" + abi2 + "/")) {
					validAbi2 = true;
				}
			}
			zip.close();
			if (validAbi2)
				return abi2;
			return null;
		}
		return null;
	}

}
