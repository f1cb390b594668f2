/*
 * A Dialog base built on the platform Theme style. Its constructor takes its images from
 * BitmapCache once, and its builder methods return view trees for callers to assemble into
 * screens: a logo strip, a title bar with a back button, a footer, and confirm buttons. The
 * confirm backgrounds are nine-patch drawables that ButtonTouchListener swaps on touch. The
 * bitmaps are the cache's own instances, so BitmapCache.clearCache recycles pixels these drawables
 * and image views still draw. createFooter is static and reads the cache directly instead of these
 * fields.
 */
package mm.sms.purchasesdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mm.sms.purchasesdk.util.SdkState;

public class PayDialog extends Dialog {

	/**
	 * Normal and pressed backgrounds for buttons from createButton. ButtonTouchListener reads both
	 * fields on every touch, so a null one leaves the button with no background in that state.
	 */
	protected Drawable 	confirmBackground;
	protected Drawable 	confirmPressedBackground;
	private Drawable		headerBackground;
	private Bitmap 			backBitmap;
	private Bitmap 			finishBitmap;
	private Bitmap 			buttonPressBitmap;
	private Bitmap 			logoBitmap;
	private Drawable		titleBackground;
	private Bitmap 			topButtonBitmap;
	
	private Context context;

	public PayDialog(Context context) {
		// Applies the base platform Theme rather than a dialog style, so the window does not use
		// the default floating dialog frame.
		super(context, android.R.style.Theme);
		this.context = context;

		if (this.titleBackground == null) {
			this.titleBackground = new BitmapDrawable(
					BitmapCache.loadBitmap(SdkState.getContext(),"mmiap/smsimage/vertical/title1_bg.png"));
		}

		if (this.confirmBackground == null) {
			Bitmap bitmap = BitmapCache.getBitmap(this.context, "mmiap/smsimage/vertical/button1_Confirm.9.png");
			if (bitmap != null) {
				// The chunk is the nine-patch stretch data carried by the decoded bitmap.
				// NinePatchDrawable uses it to stretch the image to the button size, and the empty
				// Rect gives zero content padding.
				byte[] chunk = bitmap.getNinePatchChunk();
				NinePatch.isNinePatchChunk(chunk);
				this.confirmBackground = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
			}
		}

		if (this.confirmPressedBackground == null) {
			Bitmap bitmap = BitmapCache.getBitmap(this.context, "mmiap/smsimage/vertical/button1_Confirm_Press.9.png");
			if (bitmap != null) {
				byte[] chunk = bitmap.getNinePatchChunk();
				NinePatch.isNinePatchChunk(chunk);
				this.confirmPressedBackground = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
			}
		}
		
		if (this.headerBackground == null) {
			Bitmap bitmap = BitmapCache.getBitmap(SdkState.getContext(), "mmiap/smsimage/vertical/title2_bg.png");
			if (bitmap != null) {
				this.headerBackground = new BitmapDrawable(bitmap);
			}
		}
		if (this.topButtonBitmap == null) {
			this.topButtonBitmap = BitmapCache.getBitmap(SdkState.getContext(), "mmiap/smsimage/vertical/top_button_back.png");
		}			
		if (this.buttonPressBitmap == null) {
			// This pressed back image is what createTitleBar shows on its back button.
			this.buttonPressBitmap = BitmapCache.getBitmap(SdkState.getContext(), "mmiap/smsimage/vertical/button_back_Press.png");		
		}		
		if (this.finishBitmap == null) {
			this.finishBitmap = BitmapCache.getBitmap(SdkState.getContext(), "mmiap/smsimage/vertical/button_finishbilling.png");
		}
		if (this.logoBitmap == null) {
			// Read with getCachedBitmap, so this is set only if logo2.png was already loaded into
			// the cache; when it is null, createTitleBar shows the title text alone.
			this.logoBitmap = BitmapCache.getCachedBitmap("mmiap/smsimage/vertical/logo2.png");
		}
		if (this.backBitmap == null) {
			// Same path as topButtonBitmap, so both fields hold one cached Bitmap instance.
			this.backBitmap = BitmapCache.getBitmap(SdkState.getContext(), "mmiap/smsimage/vertical/top_button_back.png");
		}		

	}
	
	/**
	 * 创建下半页的布局内容。
	 */
	public static View createFooter(Context context) {
		// 1.第一个大布局
		RelativeLayout root = new RelativeLayout(context);
		// The root fills its parent with 10 px of bottom padding, and the logo row is pinned to
		// its bottom edge, so the footer sits at the bottom of whatever space the caller gives it.
		android.widget.RelativeLayout.LayoutParams rootParams = 
			new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		root.setLayoutParams(rootParams);
		root.setPadding(0, 0, 0, 10);
		
		// 2.第二层布局
		LinearLayout secLay = new LinearLayout(context);
		LinearLayout.LayoutParams secLayParam = 
			new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		secLayParam.bottomMargin = 5;
		secLay.setOrientation(LinearLayout.HORIZONTAL);
		secLay.setLayoutParams(secLayParam);
		secLay.setGravity(Gravity.CENTER_HORIZONTAL);
		
		// 3.第三层布局logo图
		ImageView logoImage = new ImageView(context);
		// logo3.png is in the scaled list, so it follows BitmapCache.scale once
		// registerScaledImages has run. A failed load leaves the ImageView empty, but it is still
		// added to the row.
		Bitmap logoBitmap = BitmapCache.getBitmap(context, "mmiap/smsimage/vertical/logo3.png");
		if(logoBitmap != null) {
			logoImage.setImageBitmap(logoBitmap);
		}
		secLay.addView(logoImage);
		
		// 4.第四层布局
		TextView logoText = new TextView(context);
		LinearLayout.LayoutParams textParams = 
			new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);	
		textParams.leftMargin = 5;
		textParams.gravity = Gravity.CENTER;
		logoText.setGravity(Gravity.CENTER);	
		logoText.setTextColor(0xFF000000);
		logoText.setLayoutParams(textParams);
		// The one-argument setTextSize uses sp, so this text grows with the user's font scale,
		// unlike the dp button text.
		logoText.setTextSize(BitmapCache.bodyTextSize);
		logoText.setText("版权所有 示例公司");
		secLay.addView(logoText);
		
		// 5.将secLay添加到root
		RelativeLayout.LayoutParams secLayRootParam = 
			new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		secLayRootParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		root.addView(secLay, secLayRootParam);
		
		// 返回布局对象
		return root;
	}
	
	/**
	 * 创建头部logo
	 */
	public View createLogoView(Context context) {
		ImageView logoView = new ImageView(context);
		logoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// Below density 1 the strip is fixed at 50 px; otherwise it wraps the logo image's height.
		if (SdkState.density < 1.0f) {
			logoView.setLayoutParams(
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 50));
		}
		else {
			logoView.setLayoutParams(
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		// logo1.png is registered for scaling, and the background is the title1_bg.png drawable
		// made in the constructor.
		logoView.setImageBitmap(BitmapCache.loadBitmap(SdkState.getContext(), "mmiap/smsimage/vertical/logo1.png"));
		logoView.setBackgroundDrawable(this.titleBackground);
		return logoView;
	}
	
 /**
	* 创建对话框的标题
	*/
	public View createTitleBar(Context context, View.OnClickListener listener) {
		RelativeLayout layout = new RelativeLayout(context);
		RelativeLayout.LayoutParams params;
		// Low-density screens get a fixed 30 px bar; other screens wrap their content plus
		// BitmapCache's paddingTop and paddingBottom.
		if (SdkState.density < 1.0f) {
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 30);
		} else {
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		}
		layout.setPadding(0, BitmapCache.paddingTop, 0, BitmapCache.paddingBottom);
		layout.setLayoutParams(params);
		BitmapCache.getBitmap(context, "mmiap/smsimage/vertical/title2_bg.png");
		layout.setBackgroundDrawable(this.headerBackground);

		// 添加返回键按钮
		ImageView backButton = new ImageView(context);
		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		backParams.addRule(RelativeLayout.CENTER_VERTICAL);
		backButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		backButton.setBackgroundColor(0x00000000);
		backButton.setImageBitmap(this.buttonPressBitmap);
		backButton.setPadding(5, 0, 0, 0);
		backButton.setOnClickListener(listener);
		layout.addView(backButton, backParams);
		
		//添加中间部分
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The title group is centred on the full bar width, independent of the back button at the
		// left edge.
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		Context titleContext = SdkState.getContext();
		LinearLayout titleContainer = new LinearLayout(titleContext);
		titleContainer.setOrientation(LinearLayout.HORIZONTAL);
		
		if(this.logoBitmap != null) {
			//logo图
			ImageView titleLogo = new ImageView(titleContext);
			LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);	
			titleLogo.setLayoutParams(logoParams);
			titleLogo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			titleLogo.setBackgroundColor(0x00000000);
			titleLogo.setImageBitmap(this.logoBitmap);
			titleContainer.addView(titleLogo);
		}
		
		TextView titleText = new TextView(titleContext);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);		
		titleText.setLayoutParams(textParams);
		titleText.setGravity(Gravity.CENTER);
		// Test mode appends a self-test marker to the title, and setSingleLine keeps the title to
		// one row.
		if(SdkState.getTestMode()) {
			titleText.setText("手机话费支付(自测试)");
		} else {
			titleText.setText("手机话费支付");
		}
		titleText.setTextColor(0xFF000000);
		titleText.setSingleLine(true);
		titleText.setTextSize(BitmapCache.titleTextSize);
		titleContainer.addView(titleText);
	
		layout.addView(titleContainer, titleParams);

		//添加结束端默认View
		TextView backText = new TextView(context);
		LinearLayout.LayoutParams backTextParams = 
			new LinearLayout.LayoutParams(0, 0, 1.0f);
		backText.setLayoutParams(backTextParams);
		backText.setBackgroundColor(0x00000000);
		layout.addView(backText);
		
		return layout;
	}
	
	/**
	 * 创建底部的按钮
	 */
	public View createButton(Button button, View.OnClickListener listener, String text) {
		Context context = SdkState.getContext();
		// Returns a vertical container holding the caller's button, with 10 px side margins and
		// BitmapCache.topMargin above it. The button gets both a touch and a click listener.
		// Because ButtonTouchListener returns false, the click still fires.
		LinearLayout container = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		byte margin = 10;
		params.leftMargin = margin;
		params.rightMargin = margin;
		params.topMargin = BitmapCache.topMargin;
		container.setOrientation(LinearLayout.VERTICAL);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		container.setLayoutParams( params);	
		
		LinearLayout.LayoutParams buttonParams = null;
		button.setGravity(Gravity.CENTER);
		button.setOnTouchListener(new ButtonTouchListener(this));
		// Height depends on density: 40 px below 1, wrapped content at exactly 1, and 80 px above
		// 1. With useLargeButton the width is 60% of SdkState.screenWidth (for example, 480
		// becomes 288 px); otherwise the button fills the row. The three checks cover every
		// non-NaN density, so buttonParams is set before its gravity is assigned.
		if (SdkState.density < 1.0f) {
			if(BitmapCache.useLargeButton) {
				buttonParams = new LinearLayout.LayoutParams((int) (SdkState.screenWidth * 0.6), 40);
			} else {
				buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 40);
			}
		}
		if (SdkState.density == 1.0f) {
			if(BitmapCache.useLargeButton) {
				buttonParams = new LinearLayout.LayoutParams((int) (SdkState.screenWidth * 0.6), LinearLayout.LayoutParams.WRAP_CONTENT);
			} else {
				buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			}
		}

		if (SdkState.density > 1.0f) {
			if(BitmapCache.useLargeButton) {
				buttonParams = new LinearLayout.LayoutParams((int) (SdkState.screenWidth * 0.6) , 80);
			} else {
				buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 80);
			}
		}

		buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
		button.setGravity(Gravity.CENTER);
		button.setPadding(0, 8, 0, 12);
		button.setText(text);
		// In dp and never rescaled, unlike the other text sizes.
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, BitmapCache.buttonTextSize);
		button.setTextColor(0xffffffff);
		button.setLayoutParams(buttonParams);
		button.setBackgroundDrawable(this.confirmBackground);
		button.setOnClickListener(listener);
		container.addView(button);
		
		return container;
	}	
	
	@Override
	public void dismiss() {
        super.dismiss();
  }
}
