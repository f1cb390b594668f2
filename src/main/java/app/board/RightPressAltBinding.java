package app.board;

/**
 * Press sends 4128 and release does nothing, the same as RightPressBinding.
 */
final class RightPressAltBinding implements KeyBinding {
    private TouchUi owner;

    RightPressAltBinding(TouchUi owner) {
        this.owner = owner;
    }

    @Override
    public final void press() {
        // Same 4128 as RightKeyBinding's 0x1020, but releaseKey is never called.
        TouchUi.pressKey(4128);
    }

    @Override
    public final void release() {
    }
}
