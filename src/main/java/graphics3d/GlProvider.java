package graphics3d;

import javax.microedition.khronos.opengles.GL;

// Gives access to the current GL object.
public interface GlProvider {
    /**
     * Returns the GL object for the current context.
     */
    GL getGL();
}
