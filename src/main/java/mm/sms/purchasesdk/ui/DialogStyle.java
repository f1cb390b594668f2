/*
 * Plain holder for dialog text and colours; the defaults are an opaque grey button and opaque
 * black text.
 */
package mm.sms.purchasesdk.ui;

public final class DialogStyle {
	
	public String title;
	public String message;
	public String buttonText;
	public int buttonColor;
	public int textColor;

	public DialogStyle() {
		super();
		this.buttonColor = 0xff818181;
		this.textColor = 0xff000000;
	}
}
