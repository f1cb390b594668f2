/*
 * Chooses an EGL framebuffer config for a GLSurfaceView. The superclass receives an attribute list
 * asking for 5-6-5 RGB, no alpha and a 16-bit depth buffer. chooseConfig then scans the configs it
 * is handed and returns the first one that fits the size fields below.
 */
package graphics3d;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class EglConfigChooser extends BaseConfigChooser {
	private GLSurfaceView surfaceView;
	/**
	 * Scratch slot that every getConfigAttrib call reuses, so each result is read out before the
	 * next query overwrites it.
	 */
	private int[] valueBuffer = new int[1];
	/**
	 * These sizes match the constructor's attribute list, and chooseConfig compares each candidate
	 * against them.
	 */
	private int redSize = 5;
	private int greenSize = 6;
	private int blueSize = 5;
	private int alphaSize = 0;
	private int depthSize = 16;
	private int stencilSize = 0;
	
	public EglConfigChooser(GLSurfaceView sv) {
		// EGL attribute/value pairs that mirror the sizes below; the list ends with the terminator
		// EGL_NONE.
		super(sv, new int[] {
				EGL10.EGL_RED_SIZE, 5,
				EGL10.EGL_GREEN_SIZE, 6,
				EGL10.EGL_BLUE_SIZE, 5,
				EGL10.EGL_ALPHA_SIZE, 0,
				EGL10.EGL_DEPTH_SIZE, 16,
				EGL10.EGL_STENCIL_SIZE, 0,
				EGL10.EGL_NONE
		});
		surfaceView = sv;
	}
	
	
	private int getConfigAttrib(EGL10 egl10, EGLDisplay display,
			EGLConfig config, int attribute)
	{
		boolean success = egl10.eglGetConfigAttrib(display, config, attribute, valueBuffer);
		// A failed query yields 0, so a config whose depth query fails is rejected, because 0 <
		// 16.
		return success ? valueBuffer[0] : 0;
	}
	
	
	@Override
	public final EGLConfig chooseConfig(EGL10 egl10, EGLDisplay display, EGLConfig configs[])
	{
		EGLConfig[] aegl = configs;
		int i = aegl.length;
		
		for (int j = 0; j < i; j++) {
			EGLConfig config = aegl[j];
			int d = getConfigAttrib(egl10, display, config, EGL10.EGL_DEPTH_SIZE);
			int s = getConfigAttrib(egl10, display, config, EGL10.EGL_STENCIL_SIZE);
			
			// Depth and stencil are minimums, but the colour sizes must match exactly. A 24-bit
			// depth RGB565 config is accepted, while any RGBA8888 config is rejected. If nothing
			// matches, the method returns null.
			if ((d >= depthSize) && (s >= stencilSize)) {
				int r = getConfigAttrib(egl10, display, config, EGL10.EGL_RED_SIZE);
				int g = getConfigAttrib(egl10, display, config, EGL10.EGL_GREEN_SIZE);
				int b = getConfigAttrib(egl10, display, config, EGL10.EGL_BLUE_SIZE);
				int a = getConfigAttrib(egl10, display, config, EGL10.EGL_ALPHA_SIZE);
				
				if ((r == redSize) && (g == greenSize) && (b == blueSize) && (a == alphaSize)) {
					return config;
				}
			}
		}
		
		return null;
	}
}
