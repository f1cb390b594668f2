package com.calvotor.mobile.framework.device;

import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.calvotor.mobile.framework.GameScene;
import com.calvotor.mobile.framework.MFMain;
import com.calvotor.mobile.framework.graphics.BaseGameView;
import com.calvotor.mobile.framework.graphics.GameImage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * The device core, all static: screen sizes, views, the frame tick, input listeners, sound,
 * vibration, assets and save records. The scene draws on a logical screen of 640x360 that the 2D
 * buffer stretches to the device.
 */
public final class GameCore {
	/** Guards key state and the buffer while a frame is drawn or input arrives. */
	public static Object lock = new Object();
	/** View pixels that show the logical screen. */
	public static Rect viewport = new Rect();
	/** Logical screen, margins included. */
	public static int screenWidth = 640;
	public static int screenHeight = 360;
	public static int marginX = 0;
	public static int marginY = 0;
	/**
	 * Holds TouchListener objects; tick calls onFrame on each, and pauseGame calls onReset on
	 * each.
	 */
	public static Vector touchListeners = new Vector();
	/** The 2D buffer at device size. */
	public static GameImage bufferImage;
	public static int bufferWidth;
	public static int bufferHeight;
	public static boolean bufferVisible = false;
	/** The game is paused: the window lost focus; it stays set until the continue prompt is left. */
	public static boolean isPaused = false;
	/** GameLoop skips ticks while this is set. */
	public static boolean loopPaused = false;
	public static volatile boolean exitRequested = false;
	/** The GL view; its tick asks for a frame. */
	static GameSurface surface;

	private static int deviceWidth;
	private static int deviceHeight;
	private static GameScene scene;
	private static boolean inGame = false;
	private static GraphicsContext graphics;
	/** The 2D view that posts the buffer. */
	private static GameInputHandler view;
	private static boolean promptPending = false;
	private static boolean volumeAtLimit = false;
	private static Vibrator vibrator;
	private static AudioManager audioManager;

	private GameCore() {
	}

	public static void initialize() {
		Context context = MFMain.getContext();
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		SoundManager.init();
		initScreen();
	}

	/** The transparent 2D view over the GL view; starts the loop. */
	public static BaseGameView createView() {
		MFMain context = MFMain.getContext();
		GameInputHandler handler = new GameInputHandler(context);
		surface = new GameSurface(context);
		FrameLayout layout = new FrameLayout(context);
		layout.addView(surface);
		layout.addView(handler);
		context.setContentView(layout);
		handler.activate();
		handler.requestFocus();
		view = handler;
		// The loop starts only after view is set, because tick paints through view.
		new Thread(new GameLoop()).start();
		return handler;
	}

	public static void initScreen() {
		DisplayMetrics metrics = MFMain.getContext().getResources().getDisplayMetrics();
		// Landscape: the longer side is the width.
		deviceWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
		deviceHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
		viewport.set(0, 0, deviceWidth, deviceHeight);
		bufferWidth = deviceWidth;
		bufferHeight = deviceHeight;
	}

	/** Runs once on the loop thread: the scene, then the 2D buffer scaled to the device. */
	static void init() {
		synchronized (lock) {
			scene = MFMain.getContext().createScene();
			scene.onInit();
			Image buffer = Image.createBlank(bufferWidth, bufferHeight);
			bufferImage = buffer.target;
			graphics = buffer.getContext();
			// Stretches logical to device size: with a 1280x720 buffer the scale is 2.0 by 2.0, so
			// 640x360 fills it.
			graphics.scale(bufferWidth / (float) screenWidth, bufferHeight / (float) screenHeight);
		}
	}

	/** One frame, on the GL thread. */
	public static void tick() {
		synchronized (lock) {
			// bufferImage stays null until init has run on the loop thread, so earlier frames are
			// skipped.
			if (bufferImage == null) {
				return;
			}
			KeyState.update();
			SoundManager.update();
			// Iterated under lock, so add and remove calls from input wait until the frame ends.
			for (int i = 0; i < touchListeners.size(); i++) {
				((TouchListener) touchListeners.elementAt(i)).onFrame();
			}
			// While the continue prompt is up, the scene neither updates nor paints, so play does
			// not advance.
			if (promptPending) {
				MFMain.getContext().drawConfirmScreen(graphics);
			} else {
				scene.onUpdate();
				graphics.reset();
				scene.onPaint(graphics);
			}
			bufferVisible = true;
			view.beginFrame();
			view.paintFrame();
			view.endFrame();
		}
	}

	public static int getScreenWidth() {
		return deviceWidth;
	}

	public static int getScreenHeight() {
		return deviceHeight;
	}

	public static int getLogicalWidth() {
		// The margin is taken off both sides: marginX 20 gives 640 - 40 = 600.
		return screenWidth - (marginX << 1);
	}

	public static int getLogicalHeight() {
		return screenHeight - (marginY << 1);
	}

	public static void pauseGame() {
		synchronized (lock) {
			isPaused = true;
			loopPaused = true;
			SoundManager.pause();
			TiltSensor.pause();
			// Clears held keys and touch pointers, so nothing stays pressed after the pause when
			// the up events are lost.
			KeyState.resetKeys();
			for (int i = 0; i < touchListeners.size(); i++) {
				((TouchListener) touchListeners.elementAt(i)).onReset();
			}
			// The scene is null until init, and a pause can arrive before that.
			if (scene != null) {
				scene.onPause();
			}
		}
	}

	/**
	 * After a pause: sound back on, and while the activity's isDeviceReady, the continue prompt
	 * until a touch or the centre key.
	 */
	public static void resumeGame() {
		synchronized (lock) {
			// Only a pause is resumed; a second resume does nothing.
			if (!isPaused) {
				return;
			}
			loopPaused = false;
			SoundManager.resume();
			TiltSensor.resume();
			// When the activity is not ready, isPaused clears here and no prompt is shown.
			promptPending = isPaused = MFMain.getContext().isDeviceReady();
			if (scene != null) {
				scene.onResume();
			}
		}
	}

	/**
	 * A touch or key while the continue prompt is up goes no further; a touch or the centre key
	 * leaves the prompt. False when no prompt is up.
	 */
	static boolean leavePrompt(boolean leave) {
		synchronized (lock) {
			if (!promptPending) {
				return false;
			}
			// With leave false the prompt and pause stay set, but the input is still consumed.
			promptPending = isPaused = !leave;
			return true;
		}
	}

	public static boolean isInGame() {
		return inGame;
	}

	/** The scene tells whether play is on screen; back then goes to the scene, not the exit dialog. */
	public static void setInGame(boolean playing) {
		inGame = playing;
	}

	public static void adjustVolume(boolean up) {
		int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Measured before adjusting, so true means this press found the level already at max going
		// up, or at 0 going down.
		volumeAtLimit = up ? volume >= audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) : volume <= 0;
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
				up ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		// The stream is adjusted outside the lock; only the scene call needs it.
		synchronized (lock) {
			if (scene != null) {
				if (up) {
					scene.onVolumeUp();
				} else {
					scene.onVolumeDown();
				}
			}
		}
	}

	public static boolean isVolumeAtLimit() {
		return volumeAtLimit;
	}

	public static void shutdown() {
		// Volatile, so other threads see the exit without taking the lock.
		exitRequested = true;
		if (scene != null) {
			scene.onDestroy();
		}
		SoundManager.stopAndClear();
		cancelVibration();
	}

	/** Asks the activity to exit. */
	public static void halt() {
		final MFMain context = MFMain.getContext();
		context.runOnUiThread(new Runnable() {
			public void run() {
				// exitGame runs on the UI thread, whatever thread calls halt.
				context.exitGame();
			}
		});
	}

	public static void vibrate(int millis) {
		vibrator.vibrate(millis);
	}

	public static void cancelVibration() {
		vibrator.cancel();
	}

	/** Input starts clean. */
	public static void prepare() {
		KeyState.resetKeys();
		touchListeners.removeAllElements();
	}

	public static void startAll() {
		SoundManager.setEnabled(true);
	}

	public static void stopAllTracks() {
		SoundManager.stopAndClear();
	}

	/** Opens assets/path; a leading '/' is dropped. Null when missing. */
	public static InputStream openAsset(String path) {
		try {
			// Assets are opened relative to the assets root, so "/a.bin" and "a.bin" open the same
			// file.
			return MFMain.getContext().getAssets().open(path.startsWith("/") ? path.substring(1) : path);
		} catch (IOException e) {
			return null;
		}
	}

	public static void addTouchListener(TouchListener listener) {
		// Duplicates are refused, so each listener gets one onFrame per tick.
		if (!touchListeners.contains(listener)) {
			touchListeners.addElement(listener);
		}
	}

	public static void removeTouchListener(TouchListener listener) {
		touchListeners.removeElement(listener);
	}

	/** Save records are app-private files. */
	public static void writeRecord(String name, byte[] data) {
		try {
			// MODE_PRIVATE replaces the whole file on each write.
			OutputStream out = MFMain.getContext().openFileOutput(name, Context.MODE_PRIVATE);
			out.write(data);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The record's bytes, or null when there is none. */
	public static byte[] readRecord(String name) {
		try {
			InputStream in = MFMain.getContext().openFileInput(name);
			// The buffer is sized from available(), taken as the full file length.
			byte[] data = new byte[in.available()];
			int read = 0;
			while (read < data.length) {
				read += in.read(data, read, data.length - read);
			}
			in.close();
			return data;
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void deleteRecord(String name) {
		MFMain.getContext().deleteFile(name);
	}
}
