package app.board;

/**
 * Press selects 2112 and release unselects it, so the mask is held only while pressed.
 */
final class KeyMask2112Binding implements KeyBinding {
    private TouchUi game;

    KeyMask2112Binding(TouchUi game) {
        this.game = game;
    }

    @Override
    public final void press() {
        TouchUi.selectOption(2112);
    }

    @Override
    public final void release() {
        TouchUi.unselectOption(2112);
    }
}
