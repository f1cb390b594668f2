package app.board;

/**
 * Acts on release only, sending mask 16392.
 */
final class KeyMask16392Binding implements KeyBinding {
    private TouchUi game;

    KeyMask16392Binding(TouchUi game) {
        this.game = game;
    }

    @Override
    public final void press() {
    }

    @Override
    public final void release() {
        TouchUi.selectOption(16392);
    }
}
