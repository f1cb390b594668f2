package graphics3d;

import java.nio.IntBuffer;

final class GlNameBuffers {
    IntBuffer texNames;
    IntBuffer bufNames;
    IntBuffer fboNames;
    IntBuffer rboNames;
    private Background context;

    /**
     * Each name buffer holds one int, so it fits a single glGen or glDelete call.
     */
    GlNameBuffers(Background context) {
        this.context = context;
        texNames = IntBuffer.wrap(new int[1]);
        bufNames = IntBuffer.wrap(new int[1]);
        fboNames = IntBuffer.wrap(new int[1]);
        rboNames = IntBuffer.wrap(new int[1]);
    }
}
