/*
 * A key binding that does nothing on press and sends mask 260 through TouchUi.pressKey on release.
 */
package app.board;

final class UpReleaseBinding implements KeyBinding {
    private TouchUi owner;

    UpReleaseBinding(TouchUi owner) {
        this.owner = owner;
    }

    @Override
    public final void press() {
    }

    @Override
    public final void release() {
        TouchUi.pressKey(260);
    }
}
