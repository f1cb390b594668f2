package app.board;

/**
 * Same as LeftPressBinding: press sends 1040, release does nothing.
 */
final class LeftPressAltBinding implements KeyBinding {
    private TouchUi owner;

    LeftPressAltBinding(TouchUi owner) {
        this.owner = owner;
    }

    @Override
    public final void press() {
        // Same 1040 as LeftKeyBinding's 0x0410, but it is never released here.
        TouchUi.pressKey(1040);
    }

    @Override
    public final void release() {
    }
}
