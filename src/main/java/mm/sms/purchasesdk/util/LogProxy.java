/*
 * Filters and routes SDK log messages and traces listener callbacks. loadLogLevel reads a
 * threshold from a config file on external storage into the shared static logLevel. log and
 * logErrorWithException compare each message's level against that threshold before sending the
 * message to both Android's Log and DialogManager.writeLog. The instance side is a reflection
 * invocation handler: each call made through a proxy is logged by method name, with a status line
 * for four known callbacks, then forwarded unchanged to target. Until loadLogLevel runs, the
 * threshold stays at its initial Warn.
 */
package mm.sms.purchasesdk.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import billing.sms.purchasesdk.BillingStatus;
import mm.sms.purchasesdk.ui.DialogManager;

public class LogProxy implements InvocationHandler {

	/**
	 * Object that invoke forwards each proxied call to, with the same arguments.
	 */
	private Object target;
	private static final String TAG = LogProxy.class.getSimpleName();
	
	/*
	 * 日志级别：0：Debug(d表示)；1：Warn(w表示)；2：Error(e表示)；其他：Info(i表示).
	 * 只输出级别不低于logLevel的日志
	 * */
	private static int logLevel = 1;

	/**
	 * A missing file, an open failure, a read failure or text that is not a number all fall back to
	 * level 1 (Warn).
	 */
	public static void loadLogLevel() {

		//1.读取手机SD开发者设置的日志级别（logLevel）
		String sdPath = Environment.getExternalStorageDirectory()+"/InAppBillingLibrary/IAPConfig";
		File logLevelFile = new File(sdPath);
		String levelTemp = "";
		if(logLevelFile.exists()){
			try {
				FileInputStream is = new FileInputStream(logLevelFile);
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);
				
				String line = null;
				// Lines are joined without separators, so a file holding "2" and a trailing
				// newline yields "2"; surrounding spaces are kept and make the later parse fail.
				while((line = br.readLine())!=null){
					levelTemp+=line;
				}
				is.close();
			} catch (FileNotFoundException  e) {
				logLevel = 1;
				return ;
			} catch (IOException e) {
				logLevel = 1;
				return ;
			}
			
		}else{
			logLevel = 1;
			return ;
		}
		
		//获取IAPConfig文件中的日志级别
		Integer level;
		try {
			// new Integer does not trim, so text such as " 2" throws NumberFormatException and
			// ends as level 1.
			level = new Integer(levelTemp);
		} catch (NumberFormatException e) {
			logLevel = 1;
			return ;
		}
		// Only 0, 1 and 2 are kept; 5, for example, falls to default and becomes 1, so logLevel
		// always ends in the range 0 to 2.
		switch(level){
		case 0 : logLevel = 0;return ;
		case 1 : logLevel = 1;return ;
		case 2 : logLevel = 2;return ;
		default : logLevel = 1;return ;
		}
	}

	/*
	 * 记录日志到DialogManager
	 * */
	public static void log(int level, String tag, String message){
		
		// Messages below the threshold are dropped: with logLevel 1, a debug call (0) returns here
		// while 1 and 2 pass. Negative levels are always dropped, since logLevel is never below 0.
		if(level<logLevel){
			return ;
		}
		//2.根据日志级别输出日志
		switch(level){
		case 0 : Log.d(tag, message);
			DialogManager.writeLog(tag,message);
			break;
		case 1 : Log.w(tag, message);
			DialogManager.writeLog(tag,message);
			break;
		case 2 : Log.e(tag, message);
			DialogManager.writeLog(tag,message);
			break;
		// Levels of 3 and above reach this branch, always pass the filter and are written as Info.
		default : Log.i(tag, message);
			DialogManager.writeLog(tag,message);
		}
	}
	
	/*
	 * D级别的日志
	 * */
	public static void logDebug(String tag, String message){
		log(0,tag,message);
	}

	/*
	 * E级别的日志
	 * */
	public static void logErrorWithException(String tag, String message, Exception e) {
		// Same filter as log at level 2, which always passes because logLevel is at most 2; the
		// exception goes only to Log.e, not to DialogManager.
		if (2 >= logLevel) {
			Log.e(tag, message, e);
			DialogManager.writeLog(tag,message);
		}
	}

	public static void logError(String tag, String msg) {
		log(2, tag, msg);
	}

	
	
	
	
	/*
	 * 动态代理
	 * */
	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws IllegalAccessException, InvocationTargetException {

		String methodName = method.getName();
		// Logged at level 2 so the trace appears whatever threshold was loaded.
		log(2, "PurchaseListener", methodName);
		
		if(methodName.compareTo("onQueryFinish") == 0) { // 查询回调函数
			// For these four callbacks the first argument must be an Integer status code, or the
			// cast throws ClassCastException before the call is forwarded.
			log(2, "PurchaseListener","query statuscode = " + args[0] + " (" + BillingStatus.getMessage((Integer) args[0]) + ")");
		} else if(methodName.compareTo("onInitFinish") == 0) { // 初始化回调函数
			log(2, "PurchaseListener","Init statuscode = " + args[0] + " (" + BillingStatus.getMessage((Integer) args[0]) + ")");
		} else if(methodName.compareTo("onUnsubscribeFinish") == 0) { // 退订回调函数
			log(2, "PurchaseListener","Unsubscribe statuscode = " + args[0] + " (" + BillingStatus.getMessage((Integer) args[0]) + ")");
		} else if(methodName.compareTo("onBillingFinish") == 0) { // 支付回调函数
			log(2, "PurchaseListener","Billing statuscode = " + args[0] + " (" + BillingStatus.getMessage((Integer) args[0]) + ")");
		}

		// Returns the target's result; an exception thrown by the target arrives wrapped in
		// InvocationTargetException.
		return method.invoke(target, args);
	}

}
