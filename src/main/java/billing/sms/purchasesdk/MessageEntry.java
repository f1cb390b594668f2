/*
 * Holds one status code's two texts. getMessage reads only displayText, the public field, when it
 * builds its result.
 */
package billing.sms.purchasesdk;

/**
 * 管理计费状态码关联文本表
 *
 */
public final class MessageEntry {

	/**
	 * 记录内部使用的文本之信息
	 */
	private String internalText;

	/**
	 * 记录要显示出去的文本信息
	 */
	public String displayText;
	

	public MessageEntry(String internalText, String displayText) {
		this.internalText = internalText;	
		this.displayText = displayText;
	}
	
}
