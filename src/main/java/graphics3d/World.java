package graphics3d;

import android.opengl.GLES11;

import java.util.Vector;

/**
 * Scene graph root node
 */
public final class World extends Group2 {
    // ********************** INSTANCE FIELDS ********************************************************************** //
    private Background background = null;// Background
    private Camera camera = null;// active camera

    // ********************** PACKAGE INTERFACE ******************************************************************** //
    // Constructors/Instance Control ::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
    /**
     * Constructs an empty World object with no Background or camera.
     */
    public World() {
    }

    @Override
    public final int getReferences(Group[] references) {
        // Counts references after those of the superclass; with a null array only the count is
        // returned, so callers can size the array first and then fill it.
        int n = super.getReferences(references);
        if (background != null) {
            if (references != null) references[n] = background;
            n++;
        }
        if (camera != null) {
            if (references != null) references[n] = camera;
            n++;
        }
        return n;
    }

    @Override
    public final Group duplicate() {
        return copyInto(null);
    }

    @Override
    @SuppressWarnings("ObjectEquality")
    public final Group copyInto(final Group object3D) {
        // A non-null target must be a World, or this cast throws ClassCastException.
        World w = (World) object3D;
        if (w == null) w = new World();
        super.copyInto(w);
        // The copy shares the Background instance, so changing it through either World affects
        // both.
        w.background = background; // same reference...
        if (camera != null) {
            // The camera, unlike the background, is copied, so each World owns its own active
            // camera: the copy made with this world's children when the camera is one of them.
            w.camera = isDescendant(camera) ? (Camera) camera.getLastCopy() : (Camera) camera.duplicate();
        }
        return w;
    }

    // Mutators :::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
    /**
     * Sets the Background object for this World. If a parameter is null, that attribute is cleared.
     *
     * @param background the new Background
     */
    public final void setBackground(final Background background) {
        this.background = background;
    }

    /**
     * Sets the active camera for this World. The camera must not be null.
     *
     * @param camera the camera node
     * @throws NullPointerException if camera is null
     */
    public final void setCamera(final Camera camera) {
        if (camera == null) throw new NullPointerException("camera is null");

        this.camera = camera;
    }

    // Instance Methods ::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
    @Override
    public final void render(final RenderState rs) {

        // Every render pass needs a camera, so setCamera must be called before rendering.
        if (camera == null) throw new IllegalStateException("Active camera is NULL.");
        rs.camera = camera;

        final Vector<Integer> layers = rs.layers;
        if (layers == null)
            throw new NullPointerException("Render State valid_layers is null!");

        // A GL error already pending on entry is reported here rather than being blamed on this
        // pass.
        int err = GLES11.glGetError();
        if (err != GLES11.GL_NO_ERROR)
            throw new IllegalStateException("1World Render Error!, err=" + err);

        switch (rs.pass) {
            // Pass -1 only collects layer keys through the children into rs.layers; nothing is
            // drawn.
            case -1: // determine layers
                super.render(rs); // recursive

                // Removing at i steps back, so the element that moves into slot i is checked too.
                for (int i = 0; i < layers.size(); i++) {
                    if (layers.elementAt(i) == null) {
                        layers.remove(i);
                        i--;
                    }
                }
                // sort elements
                // Determine elements rendering order.
                // Sort layers from "min" to "max".
                for (int i = layers.size() - 1; i > 0; i--) {
                    boolean changed = false;
                    for (int j = 0; j < i; j++) {
                        if (layers.elementAt(j).intValue() > layers.elementAt(j + 1).intValue()) {
                            final Integer temp = layers.elementAt(j);
                            layers.setElementAt(layers.elementAt(j + 1), j);
                            layers.setElementAt(temp, j + 1);
                            changed = true;
                        }
                    }
                    if (!changed) {
                        break;
                    }
                }

                // делаем для layers уникальное значение
                for (int i = 1; i < layers.size(); i++) {
                    int prev = layers.elementAt(i - 1).intValue();
                    if (layers.elementAt(i).intValue() == prev) {
                        layers.remove(i);
                        i--;
                    }
                }
                break;

            case 0: // clear background
                if (background != null) {
                    background.render(rs);
                } else {
                    // With no Background, clears to transparent black and depth 1. The masks are
                    // reset first because a closed mask would block glClear.
                    GLES11.glDepthMask(true);
                    GLES11.glColorMask(true, true, true, true);

                    GLES11.glClearColor(0, 0, 0, 0);
                    GLES11.glClearDepthf(1f);
                    GLES11.glClear(GLES11.GL_COLOR_BUFFER_BIT| GLES11.GL_DEPTH_BUFFER_BIT);
                }
                // The camera is applied after clearing, on every frame.
                camera.render(rs);
                break;

            case 1: // render layers
                // Layer pass: the light count is reset before the children render.
                rs.lightCount = 0;
                super.render(rs); // recursive
                break;

            case 2: // render by order
                // Renders the whole tree once for each unique layer key, in the ascending order
                // built by pass -1.
                for (int i = 0; i < rs.layers.size(); i++) {
                    rs.layer = (Integer) rs.layers.elementAt(i);
                    super.render(rs); // recursive
                }
                break;

            default:
                throw new IllegalStateException("Render pass is invalid, pass=" + rs.pass);
        }

        err = GLES11.glGetError();
        if (err != GLES11.GL_NO_ERROR)
            throw new IllegalStateException("2World Render Error!, err=" + err);
    }

    @Override
    public final int animate(final int time) {

        super.animate(time);

        if (background != null) background.animate(time);

        // Always returns 0.
        return 0;
    }

    /**
     * Returns the currently set background for the world.
     *
     * @return the currently set background for the world
     */
    public final Background getBackground() {
        return background;
    }

    /**
     * Returns the currently set active camera for the world.
     *
     * @return the currently set active camera for the world
     */
    public final Camera getCamera() {
        return camera;
    }
}
