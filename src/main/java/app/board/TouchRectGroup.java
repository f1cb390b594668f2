/*
 * Hit-tests pointers against a copied list of rectangles and keeps a selected index that the
 * listener hears about. A down from a new pointer, while no pointer is tracked, selects the
 * rectangle under it and reports the new index, the previous one and the changed flag. A later
 * move from that pointer cancels the tracking, and an up from it inside some rectangle ends it.
 * setRects and onReset both put the selection back to 0.
 */
package app.board;

public final class TouchRectGroup implements com.calvotor.mobile.framework.device.TouchListener
{
    /**
     * Index chosen by the last accepted down; setSelectedIndex and onReset also set it.
     */
    private int selectedIndex;
    /**
     * Selection before the latest down, passed to the listener as the previous index.
     */
    private int lastIndex;
    private int initialIndex;
    /**
     * Id of the pointer whose down is being tracked, or -1 when none; a new down is accepted only
     * at -1.
     */
    private int pressedId;
    private int pressX;
    private int pressY;
    private String label;
    private int[][] rects;
    private OnEventListener listener;
    /**
     * True after a down that hit the index already selected. Moves, ups and resets clear it.
     */
    public boolean changed;
    
    public TouchRectGroup(final int[][] rects, final OnEventListener listener) {
        this.changed = false;
        this.listener = listener;
        this.setRects(rects);
        this.initialIndex = 0;
        this.pressedId = -1;
        this.onReset();
    }
    
    /**
     * Returns the last rectangle containing the point, unless the given selected index also
     * contains it, which then wins. If a point lies in rects 0 and 2, selected 0 returns 0 and
     * selected 1 returns 2. Returns -1 with no rects or no hit.
     */
    private int hitIndex(final int x, final int y, final int selected) {
        if (this.rects != null) {
            final int length = this.rects.length;
            int n = -1;
            for (int i = 0; i < length; ++i) {
                if (com.calvotor.mobile.framework.util.MathUtils.isInsideRect(x, y, this.rects[i][0], this.rects[i][1], this.rects[i][2], this.rects[i][3])) {
                    n = i;
                    if (i == selected) {
                        n = i;
                        if (selected >= 0) {
                            return i;
                        }
                    }
                }
            }
            return n;
        }
        return -1;
    }
    
    private String describe() {
        return " *>>>>【TouchRectsGroup---" + ((this.label == null) ? "" : this.label) + "】";
    }
    
    @Override
    public final void onPointerDown(final int pressedId, final int x, final int y) {
        synchronized (this) {
            // Downs from other pointers are ignored while one is already tracked.
            if (this.pressedId == -1) {
                final int selectedIndex = this.selectedIndex;
                final int hitIndex = this.hitIndex(x, y, selectedIndex);
                if (hitIndex >= 0) {
                    this.pressX = x;
                    this.pressY = y;
                    this.pressedId = pressedId;
                    this.selectedIndex = hitIndex;
                    this.initialIndex = this.selectedIndex;
                    this.lastIndex = selectedIndex;
                    // changed is set only when the down lands on the index that was already
                    // selected.
                    if (this.lastIndex == this.selectedIndex) {
                        this.changed = true;
                    }
                    if (this.listener != null) {
                        this.listener.onEvent(this.selectedIndex, this.lastIndex, this.changed);
                    }
                    // After the listener call, the previous index is made equal to the new one.
                    this.lastIndex = this.selectedIndex;
                }
            }
        }
    }
    
    @Override
    public final void onPointerMove(final int n, final int n2, final int n3) {
        synchronized (this) {
            // Any move from the tracked pointer drops the tracking without telling the listener,
            // so a drag does not complete the press.
            if (this.pressedId != -1 && this.pressedId == n) {
                this.pressedId = -1;
                this.changed = false;
            }
        }
    }
    
    @Override
    public final void onPointerUp(final int n, final int n2, final int n3) {
        synchronized (this) {
            // If the release lands outside every rectangle, pressedId stays set. Later downs are
            // then ignored until a move from that pointer or onReset clears it.
            if (this.pressedId == n && this.hitIndex(n2, n3, this.selectedIndex) >= 0) {
                this.changed = false;
                this.pressedId = -1;
                this.pressY = -1;
                this.pressX = -1;
            }
        }
    }
    
    @Override
    public final void onFrame() {
    }
    
    @Override
    public final void onReset() {
        new StringBuilder(String.valueOf(this.describe())).append("  [Reset](当前索引)").toString();
        // Selection and previous index both return to 0, even if the rectangle list is empty.
        this.lastIndex = (this.selectedIndex = 0);
        this.pressedId = -1;
        this.changed = false;
    }
    
    /**
     * Negative values are ignored. Setting both fields means the next down on this index counts as
     * changed.
     */
    public final void setSelectedIndex(final int n) {
        if (n >= 0) {
            new StringBuilder(String.valueOf(this.describe())).append("..setCurrentSelectedIndex = ").append(n).toString();
            this.lastIndex = (this.selectedIndex = n);
        }
    }
    
    @Override
    public final String toString() {
        return this.describe();
    }
    
    public final void setLabel(final String label) {
        this.label = label;
    }
    
    /**
     * Each row is deep-copied, so later edits to the caller's array do not affect hit testing. The
     * array must be non-null, and hitIndex reads the first four entries of each row as the
     * rectangle.
     */
    public final void setRects(final int[][] array) {
        if (this.rects != null) {
            for (int length = this.rects.length, i = 0; i < length; ++i) {
                this.rects[i] = null;
            }
            this.rects = null;
        }
        final int length2 = array.length;
        this.rects = new int[length2][];
        for (int j = 0; j < length2; ++j) {
            final int length3 = array[j].length;
            this.rects[j] = new int[length3];
            for (int k = 0; k < length3; ++k) {
                this.rects[j][k] = array[j][k];
            }
        }
        // New rectangles always restart selection at index 0 and drop any tracked pointer.
        this.onReset();
    }
    
    public final void resetToDefault() {
        this.initialIndex = 0;
        this.onReset();
    }
}
