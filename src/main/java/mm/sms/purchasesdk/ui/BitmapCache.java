/*
 * Caches decoded asset images in a static map keyed by asset path, so repeated requests for one
 * path return the same Bitmap instance. loadBitmap decodes on a miss and, for paths that
 * registerScaledImages put in scaledImageNames, resizes through scaleBitmap by the static scale
 * factor. getCachedBitmap only reads the map. clearCache recycles the cached bitmaps and drops the
 * map. Scaling happens only at decode time, so registerScaledImages must run before a path's first
 * load for that path to be scaled.
 */
package mm.sms.purchasesdk.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import mm.sms.purchasesdk.util.LogProxy;
import mm.sms.purchasesdk.util.SdkState;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class BitmapCache {
	public static int tallPanelHeight = 0;
	private static int	minPadding = 20;
	private static int	minHeight = 80;
	private static int	innerHeight = 55;

	public static int 	screenWidth = 480;
	public static int 	panelHeight = 300;

	public static int 	buttonTextSize = 20;
	private static int 	smallGap = 5;
	private static int 	tinyGap = 5;
	private static int 	mediumGap = 15;
	private static float minTextSize = 40;
	private static float maxTextSize = 80;
	/**
	 * When true, PayDialog.createButton makes buttons 60% of SdkState.screenWidth wide instead of
	 * filling the row.
	 */
	public static Boolean useLargeButton = false;	//对话框按钮的大小
	public static float panelHeightPercent = 1.0f;
	/**
	 * Factor that scaleBitmap applies to registered images whenever SdkState.density differs from
	 * 1; at density exactly 1, images keep their decoded size.
	 */
	public static float scale = 1.0f;
	public static float scaleRatio = 1.0f; 
	public static int marginSmall = 10;
	public static float tallPanelHeightPercent = 1.0f;
	public static float textSizeSmall = 16.0f;
	public static int topMargin = 20;
	public static int paddingTop = 10;
	public static int paddingBottom = 10;
	public static float bodyTextSize = 16.0f;  //主体的文字大小
	public static float headerTextSize = 18.0f;
	public static float titleTextSize = 20.0f;
	
	/**
	 * Set to null by clearCache; loadBitmap recreates it, and clearCache and getCachedBitmap treat
	 * null as empty.
	 */
	private static HashMap bitmapCache = new HashMap();  // 缓存bitmap的hashmap
	/**
	 * Asset paths to resize on load. Membership is checked with contains, so order and repeats do
	 * not matter. The list is empty until registerScaledImages runs.
	 */
	private static ArrayList scaledImageNames = new ArrayList();  // 需要缩放的bitmapd 的名字的arraylist
	
	public BitmapCache() {}
	
	public static Bitmap getBitmap(Context context, String fileName) {
		return loadBitmap(context, fileName);
	}
	/**
	 * 根据当前缩放比例  bitmap进行缩放
	 */
	private static Bitmap scaleBitmap(Bitmap input) {
		// Both non-unit density branches use the same factor. Only density exactly 1 skips scaling
		// and hands back the input object itself, which callers detect by identity.
		final float scale;
		if (SdkState.density > 1.0f) {
			scale = BitmapCache.scale;
		} else if(SdkState.density < 1.0f) {
			scale = BitmapCache.scale;
		} else
			return input;

		Matrix m = new Matrix();
		int height = input.getHeight();
		int width = input.getWidth();
		Bitmap output = null;
		// A dimension of 1 px or less is left unscaled, so thin strips stretch only along their
		// length; for example, a 200x1 line with scale 1.5 becomes 300x1.
		if (height > 1 && width > 1) {
			m.postScale(scale, scale);
			output = Bitmap.createBitmap(input, 0, 0, width, height, m, true);
		} else {
			if (height <= 1) {
				m.postScale(scale, 1.0f);
				output = Bitmap.createBitmap(input, 0, 0, width, height, m, true);
			}
			else if (width <= 1) {
				m.postScale(1.0f, scale);
				output = Bitmap.createBitmap(input, 0, 0, width, height, m, true);
			}
			else {
				output = input;
			}
		}
		return output;
	}

	/**
	 * Only reads the map and never decodes, so a path not yet loaded by loadBitmap, or any path
	 * after clearCache, yields null.
	 */
	public static Bitmap getCachedBitmap(String fileName) {
		if(null == bitmapCache){
			return null;
		}
		Bitmap bitmap = (Bitmap)bitmapCache.get(fileName);
		if (bitmap == null) {
			if (fileName.equals("mmiap/smsimage/vertical/logo2.png"))
				bitmap = null;
			if (bitmap != null) {
				if (scaledImageNames.contains(fileName)) {
					Bitmap output = scaleBitmap(bitmap);
					if (output != bitmap) {
						bitmap.recycle();
						bitmap = output;
					}
				}
				bitmapCache.put(fileName, bitmap);
			}
		}
		return bitmap;
	}


	/**
	 * 清除缓存
	 */
	public static void clearCache() {
		if(null == bitmapCache){
			return;
		}
		// 清空前回收所有位图
		Iterator iterator = bitmapCache.entrySet().iterator();
		// Callers hold these same instances (PayDialog's drawables wrap them), so recycling here
		// frees pixels they still reference; already recycled entries are skipped.
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			Bitmap bitmap = (Bitmap)entry.getValue();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		System.gc();
		// 清空缓存
		bitmapCache.clear();

		if(bitmapCache.isEmpty()){    
			bitmapCache = null;
		}	
		bitmapCache = null;
	}

	/**
	 * 加载位图
	 */
	public static Bitmap loadBitmap(Context context, String fileName) {
		
		if(null == bitmapCache){			
			bitmapCache = new HashMap();
		}
		Bitmap bitmap = (Bitmap) bitmapCache.get(fileName);

		if (bitmap == null) {
			AssetManager assetmanager = context.getAssets(); 
			try {
				InputStream inputstream = assetmanager.open(fileName);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Asks the decoder for RGB_565, which uses 2 bytes per pixel against 4 for
				// ARGB_8888 and has no alpha channel.
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				bitmap = BitmapFactory.decodeStream(inputstream, null, options);
				if (scaledImageNames.contains(fileName)) {
					Bitmap output = scaleBitmap(bitmap);
					// The identity check keeps the decoded bitmap alive when scaleBitmap returned
					// it unchanged. Otherwise the unscaled original is recycled and only the
					// scaled copy is cached.
					if (output != bitmap) {
						bitmap.recycle();
						System.gc();
						bitmap = output;
					}
				}
				bitmapCache.put(fileName, bitmap);
			} catch (IOException ix) {
				LogProxy.logError("ReadImageFile", "read image fail.......");
				bitmap = null;
				ix.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * 注册需要缩放的位图的名字
	 */
	public static void registerScaledImages() {
		// Clearing first lets repeated calls rebuild the list instead of appending to it; bitmaps
		// already cached are not rescaled.
		if (scaledImageNames.size() != 0) {
			scaledImageNames.clear();
		}

		scaledImageNames.add("mmiap/smsimage/vertical/logo1.png");
		scaledImageNames.add("mmiap/smsimage/vertical/title1_bg.png");
		scaledImageNames.add("mmiap/smsimage/vertical/title2_bg.png");
		scaledImageNames.add("mmiap/smsimage/vertical/button_back.png");

		scaledImageNames.add("mmiap/smsimage/vertical/icon_success.png");
		scaledImageNames.add("mmiap/smsimage/vertical/icon_false.png");
		scaledImageNames.add("mmiap/smsimage/vertical/icon_info.png");
		scaledImageNames.add("mmiap/smsimage/vertical/logo3.png");
		scaledImageNames.add("mmiap/smsimage/vertical/infoline.png");
		scaledImageNames.add("mmiap/smsimage/vertical/logo2.png");
		scaledImageNames.add("mmiap/smsimage/vertical/icon_chifubao.png");
		scaledImageNames.add("mmiap/smsimage/vertical/button_back.png");
		scaledImageNames.add("mmiap/smsimage/vertical/button_back_Press.png");
		scaledImageNames.add("mmiap/smsimage/vertical/button_finishbilling.png");

		scaledImageNames.add("mmiap/smsimage/vertical/button_finishbilling_press.png");
		scaledImageNames.add("mmiap/smsimage/vertical/top_button_back.png");
		scaledImageNames.add("mmiap/smsimage/vertical/top_button_back_press.png");
	}
}
