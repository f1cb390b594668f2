/*
 * Drives an MFMain activity under Robolectric and checks that touches, key presses, music, the
 * tilt sensor, save records and the exit dialog reach the framework as the game sees them. Host
 * makes its scene only after the test counts down a latch. sceneInGame() releases that latch and
 * polls until GameCore.bufferImage exists. Each test resets the framework's statics with
 * Launcher.forgetStart before building a fresh Host. The @After step releases the latch too, so a
 * test that never lets the scene in still lets createScene return.
 */
package com.calvotor.mobile.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.calvotor.mobile.framework.device.GameCore;
import com.calvotor.mobile.framework.device.GraphicsContext;
import com.calvotor.mobile.framework.device.KeyListener;
import com.calvotor.mobile.framework.device.KeyState;
import com.calvotor.mobile.framework.device.MediaTrack;
import com.calvotor.mobile.framework.device.TiltSensor;
import com.calvotor.mobile.framework.device.TouchArea;
import com.ct.Launcher;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class FrameworkTest {
	/** The host the program would be: an MFMain whose scene listens to keys. */
	public static class Host extends MFMain {
		/**
		 * Holds createScene back until a test counts it down; start() makes a fresh one with a
		 * count of one before each activity is built.
		 */
		static CountDownLatch sceneAllowed;
		/**
		 * Volatile, since the scene may be made on a thread other than the test's and is read by
		 * the test.
		 */
		static volatile Scene scene;

		@Override
		public GameScene createScene() {
			try {
				// The result of await is not checked: after ten seconds the scene is made anyway.
				sceneAllowed.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			scene = new Scene();
			// Makes this scene the KeyState listener, so key events the activity receives end in
			// onKeyPressed.
			KeyState.setListener(scene);
			return scene;
		}
	}

	static class Scene implements GameScene, KeyListener {
		/**
		 * Last mask passed to onKeyPressed; the test reads it after the key event returns.
		 */
		volatile int pressedMask;

		public void onKeyPressed(int keyMask) { pressedMask = keyMask; }
		public void onKeyReleased(int keyMask) { }
		public void onInit() { }
		public void onUpdate() { }
		public void onPaint(GraphicsContext graphicsContext) { }
		public void onPause() { }
		public void onResume() { }
		public void onDestroy() { }
		public void onVolumeUp() { }
		public void onVolumeDown() { }
	}

	private Host host;

	@Before
	public void start() throws Exception {
		// Clears MFMain's initialized and instance fields and GameCore's buffer, so this build
		// starts the framework as if for the first time in the process.
		Launcher.forgetStart();
		Host.scene = null;
		Host.sceneAllowed = new CountDownLatch(1);
		host = Robolectric.buildActivity(Host.class).setup().get();
	}

	@After
	public void finishStart() throws InterruptedException {
		// Lets a scene that no test released be made, so no createScene call is left blocked on
		// the latch after the test.
		sceneInGame();
	}

	private Scene sceneInGame() throws InterruptedException {
		Host.sceneAllowed.countDown();
		// Polls for at most 500 × 10 ms, about five seconds, for the framework's screen buffer,
		// which marks the game as running.
		for (int i = 0; i < 500 && GameCore.bufferImage == null; i++) {
			Thread.sleep(10);
		}
		assertNotNull(GameCore.bufferImage);
		return Host.scene;
	}

	@Test
	public void touchReachesListenerAtLogicalCoordinates() throws Exception {
		sceneInGame();
		TouchArea area = new TouchArea(300, 160, 40, 40);
		GameCore.addTouchListener(area);
		long now = SystemClock.uptimeMillis();
		// The device is 1280x720 pixels; the logical screen is 640x360.
		host.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 640, 360, 0));
		// Pixel (640, 360) halved is logical (320, 180), inside the area's 300–340 by 160–200 box,
		// so the area is pressed.
		assertTrue(area.isPressed());
		host.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 640, 360, 0));
		// After the pointer lifts, the area holds no pointer, reported as -1.
		assertEquals(-1, area.getPointerId());
	}

	@Test
	public void touchDispatchedToTheWindowReachesListenersOnce() throws Exception {
		sceneInGame();
		final int[] calls = new int[3];
		GameCore.addTouchListener(new TouchArea(300, 160, 40, 40) {
			public void onPointerDown(int id, int x, int y) { calls[0]++; }
			public void onPointerMove(int id, int x, int y) { calls[1]++; }
			public void onPointerUp(int id, int x, int y) { calls[2]++; }
		});
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
			// Goes through dispatchTouchEvent rather than onTouchEvent, so a listener reached on
			// both paths would count two calls per action.
			host.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 640, 360, 0));
		}
		assertArrayEquals(new int[] {1, 1, 1}, calls);
	}

	@Test
	public void keyPressReachesSceneThroughKeyState() throws Exception {
		Scene scene = sceneInGame();
		host.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		// For the up key the scene gets mask 4 from KeyState.
		assertEquals(4, scene.pressedMask);
	}

	@Test
	public void musicTrackReleasesAFailedPlayerAndPlaysAgainAfterStop() {
		final List<ShadowMediaPlayer> players = new ArrayList<>();
		// Records the shadow of each player MediaTrack creates, in order, so players.get(n) is the
		// n-th one made.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			// As on a device, a player used in a state that doesn't allow the call throws.
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			players.add(shadow);
		});
		MediaTrack track = MediaTrack.create("sound/menu.mid");
		// Without media info the player refuses the file, so prepare fails, here twice.
		track.prepare();
		track.prepare();
		// Both failed prepares left their player in END, that is released.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
		// From here on each data source has a length, so the third player prepares.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		track.prepare();
		track.prefetch();
		track.start();
		track.stop();
		track.start();
		// The third player is still STARTED after stop and a second start, so a stopped track can
		// play again.
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(2).getState());
	}

	@Test
	public void tiltSensorListensOnlyWhileTheGameIsNotPaused() throws Exception {
		sceneInGame();
		ShadowSensorManager sensors = shadowOf((SensorManager) host.getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		TiltSensor.registerSensor();
		GameCore.pauseGame();
		// Pausing the game removes the accelerometer listener TiltSensor registered; resuming adds
		// exactly one back.
		assertTrue(sensors.getListeners().isEmpty());
		GameCore.resumeGame();
		assertEquals(1, sensors.getListeners().size());
	}

	@Test
	public void saveRecordIsWrittenReadAndDeleted() {
		// A record never written reads as null, as does one after deleteRecord.
		assertNull(GameCore.readRecord("missing"));
		GameCore.writeRecord("record", new byte[] {1, 2, 3});
		assertArrayEquals(new byte[] {1, 2, 3}, GameCore.readRecord("record"));
		GameCore.deleteRecord("record");
		assertNull(GameCore.readRecord("record"));
	}

	@Test
	public void backOutsideTheGameOpensExitDialog() throws Exception {
		// No sceneInGame call here, so the scene is still held by the latch when Back arrives.
		host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
	}
}
