/*
 * A key binding whose press and release both do nothing, so a control bound to it has no effect.
 */
package app.board;

final class NullKeyBinding implements KeyBinding {
    private TouchUi owner;

    NullKeyBinding(TouchUi owner) {
        this.owner = owner;
    }

    @Override
    public final void press() {
    }

    @Override
    public final void release() {
    }
}
