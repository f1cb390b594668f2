/*
 * Lets one list view both pick an option and scroll, by replaying the moves as key presses.
 */
package app.board;

/**
 * Maps list-view events for the option bounds onto key masks passed to TouchUi.pressKey.
 */
final class SlideKeyListener implements OnEventListener {
    private TouchUi game;

    SlideKeyListener(TouchUi game) {
        this.game = game;
    }

    @Override
    public final void onEvent(int current, int previous, boolean select) {
        // The last option index sends mask 1 and any other valid index sends 4128; an index out of
        // range sends nothing.
        if (select) {
            if (current == -1 + this.game.optionBounds.length)
                TouchUi.pressKey(1);
            else if (current >= 0 && current < -1 + this.game.optionBounds.length)
                TouchUi.pressKey(4128);
        } else {
            // Sends one mask per step moved: 16392 for each step forward and 260 for each step
            // back. For example, 2 to 5 sends 16392 three times, and no change sends nothing.
            int diff = current - previous;
            if (diff > 0) {
                for (int j = 0; j < diff; j++)
                    TouchUi.pressKey(16392);
            } else {
                for (int j = 0; j < Math.abs(diff); j++)
                    TouchUi.pressKey(260);
            }
        }
    }
}
