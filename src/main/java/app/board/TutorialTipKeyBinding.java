/*
 * Holds mask 19 down from press until release through TouchUi.pressKey and releaseKey, so it is
 * set only while touched.
 */
package app.board;

final class TutorialTipKeyBinding implements KeyBinding {
    private TouchUi owner;

    TutorialTipKeyBinding(TouchUi owner) {
        this.owner = owner;
    }

    @Override
    public final void press() {
        TouchUi.pressKey(19);
    }

    @Override
    public final void release() {
        TouchUi.releaseKey(19);
    }
}
