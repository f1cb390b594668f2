package app.board;

/**
 * Same as KeyMask1040Binding: press sends 1040, release does nothing.
 */
final class KeyMask1040AltBinding implements KeyBinding {
    private TouchUi game;

    KeyMask1040AltBinding(TouchUi game) {
        this.game = game;
    }

    @Override
    public final void press() {
        TouchUi.selectOption(1040);
    }

    @Override
    public final void release() {
    }
}
