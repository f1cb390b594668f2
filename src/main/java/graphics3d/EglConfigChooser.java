package graphics3d;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks a config with an exact 5/6/5 RGB and 0 alpha, and with at least 16 depth bits and 0
 * stencil bits.
 */
public class EglConfigChooser extends BaseConfigChooser {
	private GLSurfaceView surfaceView;
	private int[] valueBuffer = new int[1];
	private int redSize = 5;
	private int greenSize = 6;
	private int blueSize = 5;
	private int alphaSize = 0;
	private int depthSize = 16;
	private int stencilSize = 0;
	
	public EglConfigChooser(GLSurfaceView sv) {
		// EGL attribute/value pairs that mirror the sizes below; the list ends with the terminator
		// 12344.
		super(sv, new int[] {
				12324, 5,
				12323, 6,
				12322, 5,
				12321, 0,
				12325, 16,
				12326, 0,
				12344
		});
		surfaceView = sv;
	}
	
	
	private int getConfigAttrib(EGL10 egl10, EGLDisplay display,
			EGLConfig config, int attribute)
	{
		boolean success = egl10.eglGetConfigAttrib(display, config, attribute, valueBuffer);
		// A failed query reads as 0, so the config fails the colour match unless the size wanted
		// is 0.
		return success ? valueBuffer[0] : 0;
	}
	
	
	@Override
	public final EGLConfig chooseConfig(EGL10 egl10, EGLDisplay display, EGLConfig configs[])
	{
		EGLConfig[] aegl = configs;
		int i = aegl.length;
		
		for (int j = 0; j < i; j++) {
			EGLConfig config = aegl[j];
			int d = getConfigAttrib(egl10, display, config, 12325);
			int s = getConfigAttrib(egl10, display, config, 12326);
			
			if ((d >= depthSize) && (s >= stencilSize)) {
				int r = getConfigAttrib(egl10, display, config, 12324);
				int g = getConfigAttrib(egl10, display, config, 12323);
				int b = getConfigAttrib(egl10, display, config, 12322);
				int a = getConfigAttrib(egl10, display, config, 12321);
				
				// Colour sizes must match exactly, but depth and stencil only need to reach the
				// minimum. When nothing matches the method returns null.
				if ((r == redSize) && (g == greenSize) && (b == blueSize) && (a == alphaSize)) {
					return config;
				}
			}
		}
		
		return null;
	}
}
