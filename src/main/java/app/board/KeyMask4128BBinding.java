package app.board;

/**
 * Press sends 4128 and release does nothing, the same as KeyMask4128Binding.
 */
final class KeyMask4128BBinding implements KeyBinding {
    private TouchUi game;

    KeyMask4128BBinding(TouchUi game) {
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
