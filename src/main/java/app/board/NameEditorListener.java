/*
 * Turns list-index changes into InitialsEditor key steps and ignores selection events.
 */
package app.board;

final class NameEditorListener implements OnEventListener {
    private TouchUi owner;

    NameEditorListener(TouchUi owner) {
        this.owner = owner;
    }

    @Override
    public final void onEvent(int current, int previous, boolean select) {
    	if (select) {
            return;
        }

        // Each step up sends handleKey(1) and each step down sends handleKey(0); for example, 3 to
        // 5 sends two handleKey(1) calls, and no change sends nothing.
        int diff = current - previous;
        if (diff > 0) {
            for (int i = 0; i < diff; i++)
                InitialsEditor.getInstance().handleKey(1);
            return;
        }
        for (int i = 0; i < Math.abs(diff); i++)
            InitialsEditor.getInstance().handleKey(0);
    }
}
