package app.board;

/**
 * Press and release both use code 19, so it stays held between the two.
 */
final class DpadUpBinding implements KeyBinding {
    private TouchUi game;

    DpadUpBinding(TouchUi game) {
        this.game = game;
    }

    @Override
    public final void press() {
        TouchUi.selectOption(19);
    }

    @Override
    public final void release() {
        TouchUi.unselectOption(19);
    }
}
