/*
 * Picks an EGL config in two eglChooseConfig calls, one to count the matches and one to fetch
 * them, then hands the list to the subclass's chooseConfig.
 */
package graphics3d;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Lists the EGL configs that match an attribute list and lets the subclass pick one of them.
 */
abstract class BaseConfigChooser implements GLSurfaceView.EGLConfigChooser {
	protected int[] configSpec;

	BaseConfigChooser(GLSurfaceView view, int[] configSpec) {
		this.configSpec = configSpec;
	}

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		int[] count = new int[1];
		// Zero matches is thrown as an error here, so the subclass never receives an empty array.
		if (!egl.eglChooseConfig(display, configSpec, null, 0, count) || count[0] <= 0)
			throw new IllegalArgumentException("No EGL config matches the attribute list");
		EGLConfig[] configs = new EGLConfig[count[0]];
		if (!egl.eglChooseConfig(display, configSpec, configs, count[0], count))
			GlUtil.throwEglException("eglChooseConfig");
		// A null choice from the subclass means no config fits, and it is also thrown as an error.
		EGLConfig config = chooseConfig(egl, display, configs);
		if (config == null)
			throw new IllegalArgumentException("No EGL config chosen");
		return config;
	}

	abstract EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs);
}
