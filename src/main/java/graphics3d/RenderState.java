package graphics3d;

import java.util.Vector;

final class RenderState {
    public int type;
    public int flags;
    public int index;

    public float weight;
    public boolean dirty;
    public int slot;

    public Vector children;
    Camera camera;

    /**
     * index -999 and slot -1 mark unset values; type 0 selects the camera pass in Camera.render.
     */
    public RenderState() {
        type = 0;
        flags = 0;
        index = -999;

        weight = 1.0f;
        dirty = false;
        slot = -1;

        children = new Vector();

        camera = null;
    }
}
