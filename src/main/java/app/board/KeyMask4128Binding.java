package app.board;

/**
 * Only press sends mask 4128; release does nothing.
 */
final class KeyMask4128Binding implements KeyBinding {
    private TouchUi game;

    KeyMask4128Binding(TouchUi game) {
        this.game = game;
    }

    @Override
    public final void press() {
        TouchUi.selectOption(4128);
    }

    @Override
    public final void release() {
    }
}
