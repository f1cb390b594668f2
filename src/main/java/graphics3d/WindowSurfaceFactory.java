/*
 * Hands GLSurfaceView its EGL window surfaces: creation returns the surface, or null after logging
 * when EGL rejects the native window with IllegalArgumentException, and destruction passes the
 * surface straight back to EGL.
 */
package graphics3d;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public final class WindowSurfaceFactory implements GLSurfaceView.EGLWindowSurfaceFactory {
  @Override
  public final EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config,
                                  Object nativeWindow) {
    // Stays null when creation throws, so the caller gets null instead of the exception.
    EGLSurface result = null;
    try {
      result = egl.eglCreateWindowSurface(display, config, nativeWindow, null);
    } catch (IllegalArgumentException e) {
      Log.e("GLSurfaceView", "eglCreateWindowSurface", e);
    }
    return result;
  }

  @Override
  public final void destroySurface(EGL10 egl, EGLDisplay display,
                             EGLSurface surface) {
    egl.eglDestroySurface(display, surface);
  }
}
