package app.board;

/**
 * Only press sends mask 1040; release does nothing.
 */
final class KeyMask1040Binding implements KeyBinding {
    private TouchUi game;

    KeyMask1040Binding(TouchUi game) {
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
