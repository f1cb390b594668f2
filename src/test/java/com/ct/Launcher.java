package com.ct;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.calvotor.mobile.framework.MFMain;
import com.calvotor.mobile.framework.device.GameCore;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the program on Robolectric as Android would: MainActivity is created, started, resumed
 * and given window focus. Robolectric runs no GL thread, so this host runs the GL view's frames
 * itself, then writes the screen the framework composed to target/screen.png.
 * Run it with: mvn -B test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi", shadows = {graphics3d.ShadowGLES11.class, graphics3d.ShadowGLES11.ShadowGLES10.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	/**
	 * MFMain and GameCore set themselves up once per process; the tests start the program more
	 * than once in one, so each start forgets the last.
	 */
	public static void forgetStart() throws Exception {
		// Both fields are static. initialized goes back to false and instance to null.
		for (String name : new String[] {"initialized", "instance"}) {
			Field field = MFMain.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, name.equals("initialized") ? Boolean.FALSE : null);
		}
		GameCore.setInGame(false);
		// This is cleared so the wait in start sees the new start's buffer, not the last one.
		GameCore.bufferImage = null;
	}

	/** Starts MainActivity and hands back its GL view's renderer once the game is in. */
	public static GLSurfaceView.Renderer start() throws Exception {
		forgetStart();
		// Robolectric plays no sound; it needs to be told each track's length.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// setup runs create, start and resume. Window focus is given separately below.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.windowFocusChanged(true);
		// This waits up to 1000 × 10 ms, about 10 seconds, and returns even if the buffer never
		// appears.
		for (int i = 0; i < 1000 && GameCore.bufferImage == null; i++) {
			Thread.sleep(10);
		}
		// The content view's first child is the layout, and the layout's first child is the GL
		// view. That view is itself the renderer.
		ViewGroup layout = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
		View glView = layout.getChildAt(0);
		return (GLSurfaceView.Renderer) glView;
	}

	/** Runs frames at about 60 a second for the given time. */
	public static void run(GLSurfaceView.Renderer renderer, long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			// The GL10 argument is null because no GL context exists here.
			renderer.onDrawFrame(null);
			// The sleep comes on top of each frame's own time, so the real rate stays below 60.
			Thread.sleep(16);
		}
	}

	@Test
	public void launch() throws Exception {
		run(start(), 3000);
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality of 100 has no effect.
			GameCore.bufferImage.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to " + png.getAbsolutePath());
	}
}
