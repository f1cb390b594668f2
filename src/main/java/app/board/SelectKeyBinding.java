package app.board;

/**
 * Press holds mask 2112 down and release lets it go, so the mask is held only while pressed.
 */
final class SelectKeyBinding implements KeyBinding {
    private TouchUi owner;

    SelectKeyBinding(TouchUi owner) {
        this.owner = owner;
    }

    @Override
    public final void press() {
        TouchUi.pressKey(2112);
    }

    @Override
    public final void release() {
        // Uses the same 2112 as press. SelectPressBinding sends 2112 with no matching release.
        TouchUi.releaseKey(2112);
    }
}
