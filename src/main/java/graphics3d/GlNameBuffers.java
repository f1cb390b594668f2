/*
 * Groups four one-element IntBuffers, each wrapping a new int array, together with the Background
 * they were created for. Nothing here fills them.
 */
package graphics3d;

import java.nio.IntBuffer;

final class GlNameBuffers {
    IntBuffer texture;
    IntBuffer positionBuffer;
    IntBuffer texCoordBuffer;
    IntBuffer indexBuffer;
    private Background context;

    GlNameBuffers(Background context) {
        this.context = context;
        texture = IntBuffer.wrap(new int[1]);
        positionBuffer = IntBuffer.wrap(new int[1]);
        texCoordBuffer = IntBuffer.wrap(new int[1]);
        indexBuffer = IntBuffer.wrap(new int[1]);
    }
}
