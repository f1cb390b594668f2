package app.board;

/**
 * Binding that ignores both press and release.
 */
final class NullKeyBinding implements KeyBinding {
    private TouchUi game;

    NullKeyBinding(TouchUi game) {
        this.game = game;
    }

    @Override
    public final void press() {
    }

    @Override
    public final void release() {
    }
}
