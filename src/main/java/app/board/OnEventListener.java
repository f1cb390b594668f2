package app.board;

/**
 * Callback of a TouchRectGroup: the touched index, the one selected before it, and whether the
 * touch landed on the entry already selected.
 */
public interface OnEventListener {
	void onEvent(int current, int previous, boolean select);
}
