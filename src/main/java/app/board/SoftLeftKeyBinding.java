/*
 * Holds mask 1 down from press until release through TouchUi.pressKey and releaseKey, so it is set
 * only while touched.
 */
package app.board;

final class SoftLeftKeyBinding implements KeyBinding {
    private TouchUi owner;

    SoftLeftKeyBinding(TouchUi owner) {
        this.owner = owner;
    }

    @Override
    public final void press() {
        TouchUi.pressKey(1);
    }

    @Override
    public final void release() {
        TouchUi.releaseKey(1);
    }
}
