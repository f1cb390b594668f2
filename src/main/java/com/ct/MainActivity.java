/*
 * Game activity on the MFMain framework. It forwards resume to GameSdkFacade and logs pause,
 * resume and screen metrics. It draws a black "touch the screen to continue" page. In createScene
 * it sets up the screen, flags a 480x320 resolution and returns a new GameHost as the scene.
 */
package com.ct;

import app.sdk.GameSdkFacade;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import app.board.GameHost;

import com.calvotor.mobile.framework.MFMain;
import com.calvotor.mobile.framework.device.GameCore;
import com.calvotor.mobile.framework.device.GraphicsContext;
import com.calvotor.mobile.framework.GameScene;

//最基本的activity形式，这里重写了一些方法，大家有空自己参考MFMain代码看吧

public class MainActivity extends MFMain {

	private GameHost gameView = null;// GameView
	private String errorMessage = "no error string set";

	/**
	 * Set only to true here, when createScene finds exactly a 480-wide, 320-high screen; a 320 by
	 * 480 screen does not match.
	 */
	public static boolean lowResolution = false;// 适合480*320分辨率的手机,或者对应的资源
	private static boolean initialized = false;

	@Override
	protected void onPause() {
		super.onPause();
		Log.v("SYS", "?????????onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v("SYS", "?????????onResume");
		GameSdkFacade.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Logs only when focus is gained, not when it is lost.
		if (hasFocus) {
			Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			Log.v("SYS", "MetricSize = " + metrics.widthPixels + "x"
					+ metrics.heightPixels);
		}
	}

	// 绘制“触摸屏幕继续”提示界面

	@Override
	public void drawConfirmScreen(GraphicsContext g) {
		// The clip is reset to the screen, then narrowed to the rectangle starting at the margins
		// before that area is painted black.
		g.clipToScreen();
		int x = GraphicsContext.getLeftMargin();
		int y = GraphicsContext.getTopMargin();
		int screenWidth = GraphicsContext.getRight();
		int screenHeight = GraphicsContext.getBottom();
		g.setClip(x, y, screenWidth, screenHeight);
		g.setColor(0x00);
		g.fillRect(x, y, screenWidth, screenHeight);
		g.setFontId(0xffffffff);
		g.setColor(0xffffff);
		// Shifting by one halves the logical size, so on an 800 by 480 logical screen the text
		// anchors at 400, 240.
		g.drawString("触摸屏幕继续", GameCore.getLogicalWidth() >> 1,
				GameCore.getLogicalHeight() >> 1, 3);
	}

	@Override
	public boolean isDeviceReady() {
		// Returning true makes the framework use drawConfirmScreen.
		return true;
	}

	@Override
	public GameScene createScene() {
		// 初始化屏幕分辨率配置
		GameCore.initScreen();
		if (GameCore.getScreenWidth() == 480
				&& GameCore.getScreenHeight() == 320) {
			lowResolution = true;
		
		}
		Log.v("SYS", "手机分辨率:" + GameCore.getScreenWidth() + "/"
				+ GameCore.getScreenHeight());
		// The same GameHost is kept in gameView and handed to the framework.
		gameView = new GameHost(this);
		return gameView;
	}
}
