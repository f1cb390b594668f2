/*
 * Pairs a press callback and a release callback for one touch control; implementations may leave
 * either empty.
 */
package app.board;

public abstract interface KeyBinding {
    public abstract void press();

    public abstract void release();
}
