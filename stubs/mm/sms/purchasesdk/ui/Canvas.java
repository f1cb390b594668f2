// Stand-in for the purchase SDK's drawing helper (outside code): a plain pale panel behind the
// success note.
package mm.sms.purchasesdk.ui;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public final class Canvas {

	public static Drawable getNoteBackground() {
		return new ColorDrawable(0xFFF4F4F4);
	}
}
