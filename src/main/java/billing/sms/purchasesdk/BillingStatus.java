/*
 * Maps integer billing status codes to user-facing Chinese text, and keeps one static error code
 * with a getter and a setter. On its first call, getMessage fills a static HashMap of MessageEntry
 * objects and reuses that map on every later call. Several codes share one of the fixed message
 * prefixes. For codes above 1001 the code itself is appended to the prefix, so the caller gets a
 * sentence that ends in its own return code. Codes missing from the map yield a fixed fallback
 * text instead of null.
 */
package billing.sms.purchasesdk;

import java.util.HashMap;

/**
 * 计费状态码
 *
 */
public final class BillingStatus {
	/**
	 * Static and shared by every caller. It starts at 0, changes only through setErrorCode and is
	 * read through getErrorCode.
	 */
	private static int errorCode = 0;

	/**
	 * These prefixes end with a colon because getMessage appends the numeric code after them for
	 * codes above 1001.
	 */
	private static String msgOrderFailed = "尊敬的用户，订单生成失败，暂时无法购买。返回码：";
	private static String msgInitFailed = "尊敬的用户，初始化失败，暂时无法购买。返回码：";
	private static String msgActivateFailed = "尊敬的用户，激活信息发送失败，暂时无法购买。返回码：";
	private static String msgTestApp = "尊敬的用户，此应用为测试应用，无法购买商品。返回码：";
	private static String msgOrderCancelled = "尊敬的用户，您的订单已经取消。返回码：";
	private static String msgSystemInitFailed = "尊敬的用户，系统初始化失败，暂时无法购买。返回码：";
	private static String msgNonChinaMobile = "尊敬的用户，该业务不支持非中国移动用户，请更换成中移动的SIM卡或将中移动SIM卡设为主卡。返回码：";
	private static String msgNonGsmPhone = "尊敬的用户，您所使用的是非GSM手机，暂时无法购买。返回码:";
	private static String msgUntrustedSource = "尊敬的用户，应用不是来自可信的下载源，请重新下载。返回码:";
	private static String msgOrderTimeout = "尊敬的用户，订购成功（短信发送超时）。返回码：";

	/**
	 * Raw HashMap from Integer code to MessageEntry. It stays null until the first getMessage call
	 * builds it and is not cleared anywhere in this class.
	 */
	private static HashMap messageMap = null;

	public static int getErrorCode() {
		return errorCode;
	}

	/**
	 * 返回格式化消息文本信息
	 * 一些特殊码值需要返回附加文本信息
	 *
	 * @param code 状态码
	 * @return 要显示给用户的文本信息
	 */
	public static String getMessage(final int code) {
		// The null check makes this a lazy build: the table is filled once, and later calls go
		// straight to the lookup.
		if (BillingStatus.messageMap == null) {
			BillingStatus.messageMap = new HashMap();
			// 1000 and 1001 are not above 1001, so their text is returned without the code
			// appended.
			BillingStatus.messageMap.put(new Integer(1000),
					new MessageEntry("初始化成功", "初始化成功"));
			BillingStatus.messageMap
					.put(new Integer(1001),
							new MessageEntry(
									"尊敬的用户，话费支付成功后将以短信的方式通知您",
									"尊敬的用户，话费支付成功后将以短信的方式通知您"));
			// Codes 1106, 1113, 1107, 1112, 1108, 1109 and 1110 are put here with the order-failed
			// text and put again further down. HashMap.put replaces the value, so getMessage
			// returns the later entries.
			BillingStatus.messageMap.put(new Integer(1106),
					new MessageEntry(
							BillingStatus.msgOrderFailed,
							BillingStatus.msgOrderFailed));
			BillingStatus.messageMap.put(new Integer(1113),
					new MessageEntry(
							BillingStatus.msgOrderFailed,
							BillingStatus.msgOrderFailed));
			BillingStatus.messageMap.put(new Integer(1107),
							new MessageEntry(
									BillingStatus.msgOrderFailed,
									BillingStatus.msgOrderFailed));
			BillingStatus.messageMap.put(new Integer(1112),
					new MessageEntry(
							BillingStatus.msgOrderFailed,
							BillingStatus.msgOrderFailed));
			BillingStatus.messageMap.put(new Integer(1108),
					new MessageEntry(
							BillingStatus.msgOrderFailed,
							BillingStatus.msgOrderFailed));
			BillingStatus.messageMap.put(new Integer(1109),
					new MessageEntry(
							BillingStatus.msgOrderFailed,
							BillingStatus.msgOrderFailed));
			BillingStatus.messageMap
					.put(new Integer(1110), new MessageEntry(
							BillingStatus.msgOrderFailed,
							BillingStatus.msgOrderFailed));
			BillingStatus.messageMap
					.put(new Integer(1100), new MessageEntry(
							BillingStatus.msgNonChinaMobile,
							BillingStatus.msgNonChinaMobile));
			BillingStatus.messageMap
					.put(new Integer(1101), new MessageEntry(
							BillingStatus.msgSystemInitFailed,
							BillingStatus.msgSystemInitFailed));

			BillingStatus.messageMap
					.put(new Integer(1102), new MessageEntry(
							BillingStatus.msgNonGsmPhone,
							BillingStatus.msgNonGsmPhone));

			// -1 maps to the order-failed prefix, but -1 is not above 1001, so the text comes back
			// with no code after it and ends at the colon.
			BillingStatus.messageMap.put(new Integer(-1),
					new MessageEntry(
							BillingStatus.msgOrderFailed,
							BillingStatus.msgOrderFailed));
			BillingStatus.messageMap.put(new Integer(1200),
					new MessageEntry(
							BillingStatus.msgOrderFailed,
							BillingStatus.msgOrderFailed));
			BillingStatus.messageMap
					.put(new Integer(1201), new MessageEntry(
							BillingStatus.msgOrderCancelled,
							BillingStatus.msgOrderCancelled));
			BillingStatus.messageMap
					.put(new Integer(1203), new MessageEntry(
							BillingStatus.msgOrderFailed,
							BillingStatus.msgOrderFailed));
			BillingStatus.messageMap
					.put(new Integer(1204), new MessageEntry(
							BillingStatus.msgUntrustedSource,
							BillingStatus.msgUntrustedSource));
			BillingStatus.messageMap
					.put(new Integer(1205), new MessageEntry(
							BillingStatus.msgUntrustedSource,
							BillingStatus.msgUntrustedSource));
			BillingStatus.messageMap
					.put(new Integer(1206), new MessageEntry(
							BillingStatus.msgUntrustedSource,
							BillingStatus.msgUntrustedSource));
			BillingStatus.messageMap
					.put(new Integer(1207), new MessageEntry(
							BillingStatus.msgOrderFailed,
							BillingStatus.msgOrderFailed));
			BillingStatus.messageMap
					.put(new Integer(1208), new MessageEntry(
							BillingStatus.msgOrderFailed,
							BillingStatus.msgOrderFailed));
			BillingStatus.messageMap
					.put(new Integer(1209), new MessageEntry(
							BillingStatus.msgUntrustedSource,
							BillingStatus.msgUntrustedSource));
			BillingStatus.messageMap
					.put(new Integer(1210), new MessageEntry(
							BillingStatus.msgUntrustedSource,
							BillingStatus.msgUntrustedSource));
			BillingStatus.messageMap
					.put(new Integer(1211), new MessageEntry(
							BillingStatus.msgUntrustedSource,
							BillingStatus.msgUntrustedSource));
			BillingStatus.messageMap
					.put(new Integer(1212), new MessageEntry(
							BillingStatus.msgUntrustedSource,
							BillingStatus.msgUntrustedSource));
			BillingStatus.messageMap
					.put(new Integer(1213), new MessageEntry(
							BillingStatus.msgOrderFailed,
							BillingStatus.msgOrderFailed));
			// 1214 and 1114 both map to the timeout text, which reports the order as successful.
			BillingStatus.messageMap.put(new Integer(1214),
					new MessageEntry(
							BillingStatus.msgOrderTimeout,
							BillingStatus.msgOrderTimeout));
			BillingStatus.messageMap.put(new Integer(1103),
					new MessageEntry(
							BillingStatus.msgTestApp,
							BillingStatus.msgTestApp));
			BillingStatus.messageMap.put(new Integer(1105),
					new MessageEntry(
							BillingStatus.msgInitFailed,
							BillingStatus.msgInitFailed));
			BillingStatus.messageMap.put(new Integer(1104),
					new MessageEntry(
							BillingStatus.msgInitFailed,
							BillingStatus.msgInitFailed));
			// These puts overwrite the entries made above for the same keys. For example, 1106 now
			// yields msgInitFailed plus "1106", and 1110 yields msgActivateFailed plus "1110".
			BillingStatus.messageMap.put(new Integer(1106),
					new MessageEntry(
							BillingStatus.msgInitFailed,
							BillingStatus.msgInitFailed));
			BillingStatus.messageMap.put(new Integer(1107),
					new MessageEntry(
							BillingStatus.msgInitFailed,
							BillingStatus.msgInitFailed));
			BillingStatus.messageMap.put(new Integer(1108),
					new MessageEntry(
							BillingStatus.msgInitFailed,
							BillingStatus.msgInitFailed));
			BillingStatus.messageMap.put(new Integer(1109),
					new MessageEntry(
							BillingStatus.msgInitFailed,
							BillingStatus.msgInitFailed));
			BillingStatus.messageMap
					.put(new Integer(1110), new MessageEntry(
							BillingStatus.msgActivateFailed,
							BillingStatus.msgActivateFailed));
			BillingStatus.messageMap
					.put(new Integer(1111), new MessageEntry(
							BillingStatus.msgInitFailed,
							BillingStatus.msgInitFailed));
			BillingStatus.messageMap
					.put(new Integer(1112), new MessageEntry(
							BillingStatus.msgInitFailed,
							BillingStatus.msgInitFailed));
			BillingStatus.messageMap
					.put(new Integer(1113), new MessageEntry(
							BillingStatus.msgInitFailed,
							BillingStatus.msgInitFailed));
			BillingStatus.messageMap.put(new Integer(1114),
					new MessageEntry(
							BillingStatus.msgOrderTimeout,
							BillingStatus.msgOrderTimeout));
		}
		// The lookup uses a boxed Integer. A missing key makes get return null, which selects the
		// fallback branch.
		if (BillingStatus.messageMap.get(new Integer(code)) != null) {
			// Worked example: 1201 is above 1001, so the result is the cancelled-order prefix
			// followed by 1201. By contrast, 1000 returns its stored text unchanged.
			return code > 1001 ? (((MessageEntry) BillingStatus.messageMap
					.get(new Integer(code))).displayText + code)
					: ((MessageEntry) BillingStatus.messageMap
					.get(new Integer(code))).displayText;
		} else {
			return "未定义错误";
		}
	}

	/**
	 * Only updates the shared static value and has no effect on getMessage or its table.
	 */
	public static void setErrorCode(int errorCode) {
		BillingStatus.errorCode = errorCode;
	}

}
