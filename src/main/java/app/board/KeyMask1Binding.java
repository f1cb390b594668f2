package app.board;

/**
 * Holds mask 1 between press and release.
 */
final class KeyMask1Binding implements KeyBinding {
    private TouchUi game;

    KeyMask1Binding(TouchUi game) {
        this.game = game;
    }

    @Override
    public final void press() {
        TouchUi.selectOption(1);
    }

    @Override
    public final void release() {
        TouchUi.unselectOption(1);
    }
}
