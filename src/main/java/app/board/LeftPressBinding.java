/*
 * A key binding that sends mask 1040 through TouchUi.pressKey on press and does nothing on
 * release.
 */
package app.board;

final class LeftPressBinding implements KeyBinding {
    private TouchUi owner;

    LeftPressBinding(TouchUi owner) {
        this.owner = owner;
    }

    @Override
    public final void press() {
        TouchUi.pressKey(1040);
    }

    @Override
    public final void release() {
    }
}
