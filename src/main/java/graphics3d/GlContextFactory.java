/*
 * Creates and destroys EGL contexts for a GLSurfaceView, asking for the client version given at
 * construction. createContext pairs the client-version attribute with that version in an attribute
 * list, and destroyContext logs and throws through GlUtil when EGL reports that destruction
 * failed.
 */
package graphics3d;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public final class GlContextFactory implements GLSurfaceView.EGLContextFactory 
{
   private int eglContextClientVersion;
   private int clientVersionAttr;

   public GlContextFactory(int eglContextClientVersion)
   {
      this(eglContextClientVersion, (byte)0);
   }

   private GlContextFactory(int eglContextClientVersion, byte bogus)
   {
      this.eglContextClientVersion = eglContextClientVersion;
      this.clientVersionAttr = 12440; // EGL_CONTEXT_CLIENT_VERSION
   }

   @Override
   public final EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config)
   {
      // EGL_NONE ends the list
      int[] attrib_list = new int[]{this.clientVersionAttr,
                    this.eglContextClientVersion, EGL10.EGL_NONE};
      // A version of 0 passes no attribute list, so EGL uses its default client version; no
      // context is shared with the new one.
      return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, (this.eglContextClientVersion == 0)?null:attrib_list);
   }

   @Override
   public final void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context)
   {
      if(!egl.eglDestroyContext(display, context))
      {
         Log.e("DefaultContextFactory", "display:" + display + " context: " + context);
         egl.eglGetError();
         GlUtil.throwEglException("eglDestroyContex");
      }
   }
}
