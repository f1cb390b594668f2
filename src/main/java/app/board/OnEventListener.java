package app.board;

/**
 * Callback receiving an event id, its data, and a result flag.
 */
public interface OnEventListener {
	void onEvent(int eventId, int data, boolean resultFlag);
}
