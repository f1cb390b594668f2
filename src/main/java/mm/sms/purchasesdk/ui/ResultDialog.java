package mm.sms.purchasesdk.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;

import billing.sms.purchasesdk.BillingStatus;
import billing.sms.purchasesdk.PurchaseRequest;
import mm.sms.purchasesdk.util.LogProxy;
import mm.sms.purchasesdk.util.SdkState;

public final class ResultDialog extends PayDialog {

	Handler taskHandler;
	Handler resultHandler;
	Button confirmButton;
	private String title;
	String message;
	private Bitmap icon;
	private int textColor;
	private String buttonText;
	private Boolean showFooter;
	PurchaseRequest purchase;
	int resultCode;
	HashMap returnObject;
	private TextView messageView;
	private ScrollView scrollView;
	private Drawable panelBackground;
	private Drawable background;
	
	private View.OnClickListener confirmListener;
	private View.OnClickListener closeListener;
	private final String TAG = "ResultDialog";

	public ResultDialog(Context context, PurchaseRequest request,
			Handler taskHandler, Handler resultHandler, int resultCode,
			HashMap returnObject) {
		super(context);
		
		title = "";
		message = "";
		buttonText = "";
		showFooter = true;
		confirmListener = new ResultRetryListener(this);
		closeListener = new ResultCloseListener(this);
		
		// The owner is the passed context, so that context must be an Activity or the cast throws
		// ClassCastException.
		this.setOwnerActivity((Activity) context);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// The SDK context is replaced by this dialog's context when it is unset or is a different
		// activity. Every view below is created on the SDK context, so after this they share the
		// owner's context.
		if (SdkState.getContext() == null
				|| (Activity) SdkState.getContext() != this.getOwnerActivity())
			SdkState.setContext(context);

		this.resultCode = resultCode;
		this.taskHandler = taskHandler;
		this.resultHandler = resultHandler;
		this.purchase = request;
		this.returnObject = returnObject;
		this.confirmButton = new Button(SdkState.getContext());
		// Only 1001 and 1214 reach this branch. Within this document SMSReceiver sets 1001 when a
		// send succeeds under initType 2, and SmsTimer sets 1214 when a send times out under
		// initType 2. Both get the success icon, the footer note and the first text color.
		if (this.resultCode == 1001
				|| this.resultCode == 1214) {
			this.title = "\u652f\u4ed8\u8bf7\u6c42\u53d1\u9001\u6210\u529f";
			this.buttonText = "\u786e \u5b9a";
			this.icon = BitmapCache.getBitmap(SdkState.getContext(),
					"mmiap/smsimage/vertical/icon_success.png");
			this.textColor = -11037110;
			this.message = BillingStatus.getMessage(this.resultCode);
			this.showFooter = true;
		} else {
			this.title = "\u652f \u4ed8 \u5931 \u8d25";
			this.showFooter = false;
			this.textColor = -4703429;
			// With no return object the failure shows the info icon, and with one it shows the
			// false icon; both cases log the code.
			if (this.returnObject == null) {
				LogProxy.logError(TAG, "mReturnObject null order fail =" + this.resultCode);
				this.icon = BitmapCache.getBitmap(SdkState.getContext(),
						"mmiap/smsimage/vertical/icon_info.png");
			} else {
				LogProxy.logError(TAG, "mReturnObject order fail =" + this.resultCode);
				this.icon = BitmapCache.getBitmap(SdkState.getContext(),
						"mmiap/smsimage/vertical/icon_false.png");
			}
			// In both branches the message text comes from BillingStatus for the same code.
			this.message = BillingStatus.getMessage(this.resultCode);
			this.buttonText = "\u786e \u5b9a";
		}

		// Both background checks always pass here, since nothing earlier in the constructor sets
		// these fields. A missing bitmap leaves the drawable null, so that panel simply has no
		// background.
		if (this.panelBackground == null) {
			Bitmap nine = BitmapCache.getBitmap(SdkState.getContext(),
					"mmiap/smsimage/vertical/infobg.9.png");
			if (nine != null) {

				// getNinePatchChunk returns the stretch data stored with a compiled nine-patch
				// image. That chunk goes to NinePatchDrawable with an empty padding Rect.
				byte[] bytes = nine.getNinePatchChunk();
				NinePatch.isNinePatchChunk(bytes);
				this.panelBackground = new NinePatchDrawable(nine, bytes,
						(new Rect()), null);

			}
		}
		if (this.background == null) {

			Bitmap bmp = BitmapCache.getBitmap(SdkState.getContext(),
					"mmiap/smsimage/vertical/bg.png");
			if (bmp != null) {
				this.background = new BitmapDrawable(bmp);
			}
		}
	}

	@Override
	public final void dismiss() {
		DialogManager.getInstance().dismissPurchaseDialog();
		super.dismiss();
	}

	@Override
	public final void show() {
		// The tree is rebuilt on every show call, so each call replaces the content view with new
		// views. From top to bottom the order is logo, title bar, content panel, confirm button,
		// optional note and footer.
		LinearLayout mainPanel = new LinearLayout(SdkState.getContext());
		android.widget.LinearLayout.LayoutParams mainPanelParams = new android.widget.LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mainPanelParams.gravity = Gravity.CENTER_HORIZONTAL;
		mainPanel.setOrientation(LinearLayout.VERTICAL);
		mainPanel.setLayoutParams(mainPanelParams);
		// createLogoView, createTitleBar, createButton and createFooter are inherited from
		// PayDialog.
		mainPanel.addView(createLogoView(SdkState.getContext()));
		mainPanel.addView(createTitleBar(SdkState.getContext(), this.closeListener));
		
		LinearLayout content = new LinearLayout(SdkState.getContext());
		// The content panel is 95% of the screen width and BitmapCache.panelHeight tall. For a
		// screen width of 720 that gives (int) 684.0 = 684.
		android.widget.LinearLayout.LayoutParams contentParams = new android.widget.LinearLayout.LayoutParams(
				(int) (SdkState.screenWidth * 0.95D),
				BitmapCache.panelHeight);
		contentParams.gravity = Gravity.CENTER_HORIZONTAL;
		contentParams.topMargin = BitmapCache.marginSmall;
		content.setOrientation(LinearLayout.VERTICAL);
		content.setLayoutParams(contentParams);
		content.setBackgroundDrawable(this.panelBackground);

		// The title row takes 65% of the panel height below density 1 and 70% otherwise. A
		// panelHeight of 200 gives 130 or 140.
		int titleHeight = 0;
		if(SdkState.density < 1)
			titleHeight = (int) (BitmapCache.panelHeight * 0.65D);
		else
			titleHeight = (int) (BitmapCache.panelHeight * 0.7D);

		LinearLayout titleLayout = new LinearLayout(
				SdkState.getContext());
		android.widget.LinearLayout.LayoutParams titleLayoutParams = new android.widget.LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, titleHeight);
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		titleLayout.setLayoutParams(titleLayoutParams);
		titleLayout.setGravity(Gravity.CENTER);

		ImageView iconView = new ImageView(SdkState.getContext());
		iconView.setImageBitmap(this.icon);
		titleLayout.addView(iconView);

		TextView titleView = new TextView(SdkState.getContext());
		titleView.setTextSize(25f);
		titleView.setTextColor(this.textColor);
		titleView.setGravity(Gravity.CENTER);
		titleView.setText(this.title);
		android.widget.LinearLayout.LayoutParams titleTxtParams = new android.widget.LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titleTxtParams.leftMargin = 10;
		titleTxtParams.gravity = Gravity.CENTER_VERTICAL;
		titleView.setLayoutParams(titleTxtParams);
		titleLayout.addView(titleView);
		content.addView(titleLayout);

		// The 2-pixel divider line is why 2 is subtracted again when the message height is
		// computed.
		TextView subline = new TextView(SdkState.getContext());
		subline.setLayoutParams(new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
		subline.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getBitmap(
				SdkState.getContext(), "mmiap/smsimage/vertical/line.png")));
		content.addView(subline);

		this.messageView = new TextView(SdkState.getContext());
		// The message row takes what the title row and the divider leave. With panelHeight 200 and
		// a density of 1 or more that is 200 - 140 - 2 = 58, and below density 1 it is 200 - 130 -
		// 2 = 68.
		int messageHeight = BitmapCache.panelHeight - titleHeight - 2;

		android.widget.LinearLayout.LayoutParams msgParams = new android.widget.LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, messageHeight);
		msgParams.gravity = Gravity.CENTER;
		this.messageView.setPadding(10, 0, 10, 10);
		this.messageView.setGravity(Gravity.CENTER);
		this.messageView.setLayoutParams(msgParams);
		this.messageView.setTextColor(-8289919);
		this.messageView.setText(this.message);
		// Messages longer than 20 characters use text size 12 instead of 15 so that more text fits
		// in the fixed row height.
		if (this.message.length() > 20) {
			this.messageView.setTextSize(12.0F);
		} else {
			this.messageView.setTextSize(15.0F);
		}

		content.addView(this.messageView);
		mainPanel.addView(content);
		mainPanel.addView(createButton(this.confirmButton,
				this.confirmListener, this.buttonText));
		
		// Only the two codes of the first branch show this note, because the other branch sets
		// showFooter to false.
		if (this.showFooter) {
			LinearLayout noteLayout = new LinearLayout(SdkState.getContext());
			android.widget.LinearLayout.LayoutParams noteParams = new android.widget.LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			noteParams.leftMargin = 10;
			noteParams.rightMargin = 10;
			noteParams.topMargin = 10;
			noteParams.bottomMargin = 10;
			noteLayout.setLayoutParams(noteParams);
			noteLayout.setBackgroundDrawable(Canvas.getNoteBackground());
			noteLayout.setPadding(6, 6, 6, 6);

			TextView noticeTextView = new TextView(SdkState.getContext());
			noticeTextView.setTextColor(-8289919);
			noticeTextView.setText("\u6b22\u8fce\u60a8\u4f7f\u7528\u4e2d\u56fd\u79fb\u52a8\u624b\u673a\u8bdd\u8d39\u652f\u4ed8\uff0c\u652f\u4ed8\u6210\u529f\u540e\uff0c\u60a8\u53ef\u767b\u9646mm.10086.cn\u6216\u62e8\u625310086\u67e5\u8be2\u8d2d\u4e70\u8bb0\u5f55\u3002");
			noticeTextView.setTextSize(BitmapCache.headerTextSize);
			noticeTextView.setLineSpacing(1.0F, 1.3F);
			noteLayout.addView(noticeTextView);
			mainPanel.addView(noteLayout);
		}

		mainPanel.addView(createFooter(SdkState.getContext()));
		this.scrollView = new ScrollView(SdkState.getContext());
		android.widget.LinearLayout.LayoutParams scrollParams = new android.widget.LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		this.scrollView = new ScrollView(SdkState.getContext());
		this.scrollView.setLayoutParams(scrollParams);
		// fillViewport stretches mainPanel to at least the scroll view's height, so a short panel
		// still fills the visible area.
		this.scrollView.setFillViewport(true);
		this.scrollView.setBackgroundDrawable(this.background);
		this.scrollView.addView(mainPanel);
		setContentView(this.scrollView);
		// With cancelable off, the back key does not close the dialog.
		this.setCancelable(false);
		super.show();
	}
}
