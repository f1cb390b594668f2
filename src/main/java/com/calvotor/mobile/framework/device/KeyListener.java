package com.calvotor.mobile.framework.device;

/**
 * Callback interface for key press and release events.
 *
 * @see KeyState#setListener
 */
public interface KeyListener {
	/**
	 * Called when a key is pressed.
	 *
	 * @param keyMask the bitmask of the pressed key
	 */
	void onKeyPressed(int keyMask);

	/**
	 * Called when a key is released.
	 *
	 * @param keyMask the bitmask of the released key
	 */
	void onKeyReleased(int keyMask);
}
