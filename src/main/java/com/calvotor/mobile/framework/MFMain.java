/*
 * Hosts the game as a full-screen Activity and routes input to one shared game view. Volume keys
 * change GameCore's volume. Back goes to the view during play and otherwise opens a translucent
 * exit dialog. Other key presses, all key releases and touches go straight to the view. onCreate
 * must run before any input arrives, because it sets the static instance and creates the view the
 * key and touch handlers use. Both exitGame and onDestroy end the whole process.
 */
package com.calvotor.mobile.framework;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.calvotor.mobile.framework.device.GameCore;
import com.calvotor.mobile.framework.device.GraphicsContext;
import com.calvotor.mobile.framework.device.KeyState;
import com.calvotor.mobile.framework.graphics.BaseGameView;

/**
 * Activity that hosts the game. Subclasses supply the first scene through createScene; instance
 * and view are static and shared across the process.
 */
public abstract class MFMain extends Activity
{
	private static MFMain instance;
	private static BaseGameView view;
	private static boolean initialized = false;
	private Handler handler = new Handler();

	public static final MFMain getContext()
	{
		return instance;
	}

	public static String getPlatformName()
	{
		return "Android"; //$NON-NLS-1$
	}

	/**
	 * Blacks out the whole logical screen and draws a centred prompt and a bottom-left label in
	 * white. The clip is widened to the full screen first and restored afterwards only when
	 * isClipSuspended was false on entry.
	 */
	public void drawConfirmScreen(GraphicsContext graphicsContext)
	{
		boolean isSuspended = graphicsContext.isClipSuspended();
		graphicsContext.clipToScreen();
		graphicsContext.setColor(0);
		graphicsContext.fillRect(0, 0, GameCore.getLogicalWidth(), GameCore.getLogicalHeight());
		graphicsContext.setFontId(0xFFFFFFFF);
		graphicsContext.setColor(0xFFFFFF);
		// anchor 3: centred horizontally and vertically
		graphicsContext.drawString("按确认键继续", GameCore.getLogicalWidth() >> 1, GameCore.getLogicalHeight() >> 1, 3);
		// anchor 36: bottom left
		graphicsContext.drawString("确认", 0, GameCore.getLogicalHeight(), 36);

		if (!isSuspended)
		{
			graphicsContext.restoreClip();
		}
	}

	public final void openUrl(String url)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(intent);
	}

	/**
	 * Reports ready as soon as KeyState sees any key held.
	 */
	public boolean isDeviceReady()
	{
		return KeyState.isAnyPressed();
	}

	public abstract GameScene createScene();

	/**
	 * finish alone would leave the process alive; GameCore.shutdown and System.exit then end it,
	 * so the static fields start fresh on the next launch.
	 */
	public final void exitGame()
	{
		finish();
		GameCore.shutdown();
		System.exit(0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// initialized is static, so an Activity recreated in the same process skips window setup
		// and keeps the view made for the first instance.
		if (!initialized)
		{
			initialized = true;
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			Window gameWindow = getWindow();
			gameWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			// GameCore.initialize and createView run once per process, and the view stays tied to
			// the first Activity that got here.
			if (instance == null)
			{
				instance = this;
				GameCore.initialize();
				view = GameCore.createView();
			}
		}
	}

	/**
	 * Destroying the activity ends the process, so a later launch starts again with initialized
	 * false.
	 */
	public void onDestroy()
	{
		System.exit(0);
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
	{
		boolean suppressEvent = false;

		if (KeyEvent.KEYCODE_VOLUME_UP == keyCode)
		{
			GameCore.adjustVolume(true);
			// A volume key is consumed while the level can still move; at the limit false is
			// returned, so the system also handles the key.
			suppressEvent = !GameCore.isVolumeAtLimit();
		}
		else if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode)
		{
			GameCore.adjustVolume(false);
			suppressEvent = !GameCore.isVolumeAtLimit();
		}
		else if (KeyEvent.KEYCODE_BACK == keyCode)
		{
			// Back is always consumed: in game it goes to the view, otherwise it opens the exit
			// dialog.
			suppressEvent = true;
			if (GameCore.isInGame())
			{
				if (keyEvent.getAction() == KeyEvent.ACTION_DOWN)
				{
					view.handleKeyPressed(keyCode);
				}
			}
			else
			{
				android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(instance).setTitle("退出游戏提示")
						.setMessage("是否退出游戏？").setOnKeyListener(new ExitKeyListener(this))
						.setPositiveButton("确定", new ExitConfirmListener(this))
						.setNegativeButton("取消", new ExitCancelListener(this));
				android.app.AlertDialog exitDialog = dialogBuilder.show();
				android.view.WindowManager.LayoutParams lp = exitDialog.getWindow().getAttributes();
				// The dialog window is drawn at 0.3 opacity, so the game stays visible behind it.
				lp.format = PixelFormat.TRANSPARENT;
				lp.alpha = 0.3f;
				exitDialog.getWindow().setAttributes(lp);
			}
		}
		else
		{
			view.handleKeyPressed(keyCode);
			suppressEvent = true;
		}

		return suppressEvent;
	}

	/**
	 * Every release is forwarded, including Back and volume keys whose presses never reached the
	 * view.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent keyEvent)
	{
		view.handleKeyReleased(keyCode);
		return true;
	}

	/**
	 * The base view's handler always returns true, so the activity treats each touch as handled.
	 */
	public boolean onTouchEvent(MotionEvent motionEvent)
	{
		return view.onTouchEvent(motionEvent);
	}
}
