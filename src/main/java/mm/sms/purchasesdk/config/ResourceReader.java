/*
 * Loads the text resource mmiap.xml through the class loader of the SDK state's context and
 * returns its contents as one string, or null when the resource cannot be found or reading fails.
 */
package mm.sms.purchasesdk.config;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import mm.sms.purchasesdk.util.LogProxy;
import mm.sms.purchasesdk.util.SdkState;

public class ResourceReader {

	private static final String tag = ResourceReader.class.getSimpleName();

	public static String loadConfig() {
		return readResource("mmiap.xml", SdkState.getContext());
	}

	/**
	 * Lines are appended with no separator, so a file holding "a" and "b" on two lines comes back
	 * as "ab". The loop keeps reading while ready() reports buffered input.
	 */
	private static String readResource(String fileName, Context context) {

		InputStream is = context.getClass()
		.getClassLoader().getResourceAsStream(fileName);
		
		if(is == null) {
			LogProxy.logError(tag,"failed to find resource file("+fileName+"}");
			return null;
		}
		
		String result;
		
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;
		reader = new BufferedReader(new InputStreamReader(is));
		try {
			while(reader.ready()){
				sb.append(reader.readLine());
			}
			reader.close();
		} catch (IOException e) {
			LogProxy.logError(tag,"failed to read resource file("+fileName+")");
			return null;
		}
		
		LogProxy.logDebug(tag,  "file content->" + sb.toString());
		result = sb.toString();
		return result;
	}
}
