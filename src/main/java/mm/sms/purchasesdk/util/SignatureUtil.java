/*
 * Returns the hexadecimal RSA modulus of the running app's signing certificate.
 * getSignatureModulus finds the app's own entry among the installed packages, fetched with their
 * signatures, and takes the first signature's bytes. It passes them to parseModulus, which decodes
 * them as an X.509 certificate and formats the public key's modulus with BigInteger.toString(16).
 */
package mm.sms.purchasesdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.List;

public final class SignatureUtil {

	public static String getSignatureModulus() {
		Context context = SdkState.getContext();
		String packageName = context.getApplicationInfo().packageName;
		LogProxy.logDebug("CommUtil", "package name:"+packageName);
		byte[] bytes = null;   
		// The stored context must be an Activity, or this cast throws ClassCastException.
		List<PackageInfo> packages = ((Activity) context).getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);   
		for (PackageInfo packageInfo : packages) {   
			if(packageInfo.packageName.equals(packageName)==false) {
				continue;
			} 
			
			Signature[] signatures = packageInfo.signatures;  
			// Only the first signature is used when a package has several.
			Signature sign = signatures[0];   
			bytes = sign.toByteArray();
			break;
		}  
		
		return parseModulus(bytes);
	}

	private static String parseModulus(byte[] bytes) {
		
		String moduleStr = null;

		try { 
			
			CertificateFactory certificatefactory = CertificateFactory.getInstance("X.509");
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			X509Certificate x509cert = (X509Certificate)certificatefactory.generateCertificate(bais);
			// The certificate's key must be RSA, since this cast otherwise throws
			// ClassCastException, which is not caught here.
			RSAPublicKey mPublicKey = (RSAPublicKey) x509cert.getPublicKey();
			BigInteger module = mPublicKey.getModulus();
			String modulusString = module.toString(16);
			moduleStr = modulusString;
			if(modulusString!=null && modulusString.contains("modulus:") ){
				moduleStr = modulusString.substring(modulusString.indexOf("modulus: ")+9,modulusString.indexOf("\n", modulusString.indexOf("modulus:")));
				moduleStr.trim();
				LogProxy.logDebug("CommUtil", "public key:" + moduleStr);
			}

		} catch (CertificateException e) {
			
			// A certificate that cannot be decoded leaves moduleStr null, so null is returned.
			e.printStackTrace();

		}

		return moduleStr;
	}

}
