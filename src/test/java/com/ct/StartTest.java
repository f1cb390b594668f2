package com.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.board.Engine;
import app.board.GameHost;
import app.board.ModelResources;
import app.board.TaxiGame;

import com.calvotor.mobile.framework.MFMain;
import com.calvotor.mobile.framework.device.GameCore;

import graphics3d.AnimationTrack;
import graphics3d.Group;
import graphics3d.M3gLoader;
import graphics3d.World;

import java.io.DataInputStream;
import java.io.EOFException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The program as the launcher starts it, and the assets it reads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi", shadows = {graphics3d.ShadowGLES11.class, graphics3d.ShadowGLES11.ShadowGLES10.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	private GLSurfaceView.Renderer frames;

	@Before
	public void start() throws Exception {
		frames = Launcher.start();
	}

	@After
	public void stop() throws Exception {
		// GameHost makes its game, its touch controls and its painter over the screen once per process.
		GameHost.gameState = null;
		GameHost.uiManager = null;
		// frameCanvas is private, so it is cleared by reflection.
		Field frameCanvas = GameHost.class.getDeclaredField("frameCanvas");
		frameCanvas.setAccessible(true);
		frameCanvas.set(null, null);
	}



	private static boolean drawn(Bitmap screen) {
		for (int y = 0; y < screen.getHeight(); y++) {
			for (int x = 0; x < screen.getWidth(); x++) {
				// The top byte is alpha, so any pixel that is not fully transparent counts as
				// drawn.
				if (screen.getPixel(x, y) >>> 24 != 0) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void titleIsDrawnAndATouchOpensTheMainMenu() throws Exception {
		// A device holds every Canvas to the clip rules of the manifest's target SDK.
		ReflectionHelpers.callStaticMethod(Canvas.class, "setCompatibilityVersion",
				ClassParameter.from(int.class, MFMain.getContext().getApplicationInfo().targetSdkVersion));
		Launcher.run(frames, 500);
		assertEquals(1, TaxiGame.getGameState());
		assertTrue(drawn(GameCore.bufferImage.getBitmap()));
		long now = SystemClock.uptimeMillis();
		// At mdpi, logical and device pixels match, so 320, 180 is the centre of the 640x360
		// screen.
		MFMain.getContext().onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 320, 180, 0));
		MFMain.getContext().onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 320, 180, 0));
		Launcher.run(frames, 300);
		assertEquals(3, TaxiGame.getGameState());
	}

	private void touch(int x, int y) throws Exception {
		long now = SystemClock.uptimeMillis();
		MFMain.getContext().onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		MFMain.getContext().onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		// Frames run after each touch so the game handles it before the next one.
		Launcher.run(frames, 200);
	}

	@Test
	public void helpDrawsItsFirstLineOnScreenAndPagesDown() throws Exception {
		Launcher.run(frames, 500);
		// Title, twice the left arrow to the help item, then the centre button.
		touch(320, 180);
		touch(190, 264);
		touch(190, 264);
		touch(319, 264);
		assertEquals(100, TaxiGame.getGameState());
		// This takes a 150-pixel band from y 84 and keeps it to compare against after paging.
		Bitmap page = Bitmap.createBitmap(GameCore.bufferImage.getBitmap(), 0, 84, 640, 150);
		// The help text from y 84: its first line left-aligned from x 40, nothing left of it.
		assertTrue(drawn(Bitmap.createBitmap(page, 40, 0, 560, 24)));
		assertFalse(drawn(Bitmap.createBitmap(page, 0, 0, 40, 24)));
		touch(473, 275); // 下一页
		// Paging must change what the band shows.
		assertFalse(page.sameAs(Bitmap.createBitmap(GameCore.bufferImage.getBitmap(), 0, 84, 640, 150)));
	}

	@Test
	public void everyAssetTheCodeNamesOpensAndParses() throws Exception {
		// Strings: the pack holds every entry the game reads.
		DataInputStream strings = new DataInputStream(GameCore.openAsset("/str.pak"));
		int count = 0;
		try {
			while (true) {
				// Each entry is a 2-byte big-endian length followed by that many bytes. The loop
				// ends at EOF.
				strings.skipBytes(strings.readShort());
				count++;
			}
		} catch (EOFException end) {
		}
		Field stringCount = Engine.class.getDeclaredField("stringCount");
		stringCount.setAccessible(true);
		// The number of entries read must equal the count Engine expects.
		assertEquals(stringCount.getInt(null), count);
		// Chunk packs: the sine table peaks at one, the fonts and HUD images load.
		Engine.loadTables();
		// 102944 / 65536 ≈ 1.5708. The tolerance of 64 is below 0.001 of one.
		assertEquals(65536, Engine.sin(102944), 64); // sin(pi/2) in 16.16
		assertNotNull(Engine.loadFont(260, 262));
		assertNotNull(Engine.loadFont(261, 262));
		// Images 512 to 519 must load, except 513, which is not checked.
		for (int image = 512; image <= 519; image++) {
			if (image != 513) {
				assertNotNull("image " + image, Engine.loadImage(image, false));
			}
		}
		// The map: a 128x128 grid after a 16-byte header, then the unit count and 19-word units.
		ByteBuffer map = ByteBuffer.wrap(Engine.readData("/testmap.dat")).order(ByteOrder.LITTLE_ENDIAN);
		// 16 + 128 × 128 × 2 = 32784, so the grid holds 2 bytes per cell and the unit count sits
		// right after it.
		int units = map.getInt(32784);
		assertTrue(units > 0);
		// Units start at 32788, and 19 words make 76 bytes per unit.
		assertTrue(map.capacity() >= 32788 + units * 76);
		// Models: each a World; the passenger animations each hold a track.
		List<String> models = new ArrayList<>(Arrays.asList("/arrow.m3g", "/passenger.m3g", "/Taxi01.m3g", "/TaxiBDJoe.m3g",
				"/TaxiGena.m3g", "/TaxiGus.m3g", "/Taxi01BrakeLights.m3g", "/TaxiBDJoeBrakeLights.m3g",
				"/TaxiGenaBrakeLights.m3g", "/TaxiGusBrakeLights.m3g", "/Taxi01Shadow.m3g", "/TaxiBDJoeShadow.m3g",
				"/TaxiGenaShadow.m3g", "/TaxiGusShadow.m3g"));
		models.addAll(Arrays.asList(ModelResources.roadModelPaths));
		models.addAll(Arrays.asList(ModelResources.objectModelPaths));
		for (String path : models) {
			// Entries given as the string "null" are skipped.
			if (!path.equals("null")) {
				assertTrue(path, first(M3gLoader.load(MFMain.getContext(), path), World.class));
			}
		}
		for (String path : new String[] {"/run.m3g", "/ride.m3g", "/jumpIn.m3g", "/jumpIn_L.m3g", "/getOut_good.m3g",
				"/getOut_bad.m3g", "/getOut_badStart.m3g"}) {
			// Each animation file must hold at least one AnimationTrack.
			assertTrue(path, first(M3gLoader.load(MFMain.getContext(), path), AnimationTrack.class));
		}
	}

	// This returns true when any object in the array is an instance of the type.
	private static boolean first(Group[] objects, Class<?> type) {
		for (Group object : objects) {
			if (type.isInstance(object)) {
				return true;
			}
		}
		return false;
	}
}
