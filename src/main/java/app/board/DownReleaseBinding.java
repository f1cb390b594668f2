/*
 * A key binding that does nothing on press and sends mask 16392 through TouchUi.pressKey on
 * release.
 */
package app.board;

final class DownReleaseBinding implements KeyBinding {
    private TouchUi owner;

    DownReleaseBinding(TouchUi owner) {
        this.owner = owner;
    }

    @Override
    public final void press() {
    }

    @Override
    public final void release() {
        TouchUi.pressKey(16392);
    }
}
