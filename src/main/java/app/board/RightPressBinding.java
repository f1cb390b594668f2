/*
 * A key binding that sends mask 4128 through TouchUi.pressKey on press and does nothing on
 * release.
 */
package app.board;

final class RightPressBinding implements KeyBinding {
    private TouchUi owner;

    RightPressBinding(TouchUi owner) {
        this.owner = owner;
    }

    @Override
    public final void press() {
        TouchUi.pressKey(4128);
    }

    @Override
    public final void release() {
    }
}
