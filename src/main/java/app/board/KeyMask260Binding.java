package app.board;

/**
 * Acts on release only, sending mask 260.
 */
final class KeyMask260Binding implements KeyBinding {
    private TouchUi game;

    KeyMask260Binding(TouchUi game) {
        this.game = game;
    }

    @Override
    public final void press() {
    }

    @Override
    public final void release() {
        TouchUi.selectOption(260);
    }
}
