package graphics3d;

import android.opengl.GLES10;
import android.opengl.GLES11;

import java.nio.IntBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the OpenGL ES 1.1 driver under Robolectric, which has none: glGenBuffers and
 * glGenTextures hand out distinct names, every other GLES10/GLES11 call does nothing and returns
 * 0. Nothing is drawn. Register both classes with @Config(shadows = {ShadowGLES11.class,
 * ShadowGLES11.ShadowGLES10.class}).
 */
@Implements(GLES11.class)
public class ShadowGLES11 {
	private static int lastName = 0;

	private static void generate(int n, IntBuffer names) {
		// A buffer shorter than n throws IndexOutOfBoundsException here, not Android's
		// IllegalArgumentException.
		for (int i = 0; i < n; i++)
			names.put(names.position() + i, ++lastName);
	}

	@Implementation
	protected static void glGenBuffers(int n, IntBuffer buffers) {
		generate(n, buffers);
	}

	/** glGenTextures is declared on GLES10. */
	@Implements(GLES10.class)
	public static class ShadowGLES10 {
		@Implementation
		protected static void glGenTextures(int n, IntBuffer textures) {
			generate(n, textures);
		}
	}
}
