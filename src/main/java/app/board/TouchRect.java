/*
 * A touch area that turns pointer events into one press and one release on a KeyBinding. The
 * active flag gates this: a down that leaves the base class with a pointer id of 0 or more fires
 * press once. Later up and move events reach the base class only while active, and release fires
 * when the pointer id returns to -1. onReset clears active without calling release. The label is
 * used only by toString.
 */
package app.board;

public final class TouchRect extends com.calvotor.mobile.framework.device.TouchArea
{
    private int x;
    private int y;
    private int width;
    private int height;
    private String label;
    private KeyBinding callback;
    public boolean active;
    
    public TouchRect(final int x, final int y, final int width, final int height, final KeyBinding callback) {
        super(x, y, width, height);
        this.active = false;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.callback = callback;
    }
    
    @Override
    public final void onReset() {
        super.onReset();
        this.active = false;
    }
    
    public final void setLabel(final String label) {
        this.label = label;
    }
    
    @Override
    public final void onPointerDown(final int n, final int n2, final int n3) {
        super.onPointerDown(n, n2, n3);
        synchronized (this) {
            // A second down while already active is ignored, so press fires once per activation.
            if (!this.active && this.getPointerId() >= 0) {
                this.active = true;
                if (this.callback != null) {
                    this.callback.press();
                }
            }
        }
    }
    
    @Override
    public final void onPointerUp(final int n, final int n2, final int n3) {
        if (this.active) {
            super.onPointerUp(n, n2, n3);
            synchronized (this) {
                // Release waits until the base class reports no tracked pointer, not just any up
                // event.
                if (this.getPointerId() == -1) {
                    this.active = false;
                    if (this.callback != null) {
                        this.callback.release();
                    }
                }
            }
        }
    }
    
    @Override
    public final void onPointerMove(final int n, final int n2, final int n3) {
        if (this.active) {
            super.onPointerMove(n, n2, n3);
            synchronized (this) {}
        }
    }
    
    @Override
    public final String toString() {
        return "*************************>>>>【TouchRect---" + ((this.label == null) ? "" : this.label) + "】";
    }
}
