/*
 * Throws a RuntimeException naming the failed EGL function and the current EGL error code.
 */
package graphics3d;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

/** EGL error reporting. */
final class GlUtil {
	private GlUtil() {}

	static void throwEglException(String function) {
		throw new RuntimeException(function + " failed: " + ((EGL10) EGLContext.getEGL()).eglGetError());
	}
}
