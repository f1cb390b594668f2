package graphics3d;

import java.util.Vector;

final class RenderState {
    public int pass;
    public int lightCount;
    public int layer;

    public float alpha;
    public boolean vertexColors;
    public int color;

    public Vector layers;
    Camera camera;

    /**
     * layer -999 and color -1 mark unset values; pass 0 selects the camera pass in Camera.render.
     */
    public RenderState() {
        pass = 0;
        lightCount = 0;
        layer = -999;

        alpha = 1.0f;
        vertexColors = false;
        color = -1;

        layers = new Vector();

        camera = null;
    }
}
