package com.calvotor.mobile.framework.device;

import android.view.KeyEvent;

/**
 * Tracks the press/release state of keys.
 *
 * <p>Presses and releases are collected as bitmasks between frames.
 * {@link #update()} then computes, once per frame:
 * <ul>
 *   <li><b>Pressed edges</b> &mdash; keys newly pressed this frame.</li>
 *   <li><b>Released edges</b> &mdash; keys newly released this frame.</li>
 * </ul>
 *
 * <p>The class also supports a single-key hold mode in which a pressed
 * key is released automatically by a later {@link #update()}.</p>
 */
public final class KeyState {
	/** Reserved state; only cleared by {@link #resetKeys()}. */
	private static int spareState;
	/** Reserved counter; only cleared by {@link #resetKeys()}. */
	private static int spareCounter = 0;
	/** Android key code held in hold mode, released by a later update. */
	private static int heldKey;
	/** Whether hold mode currently accepts a new key press. */
	private static boolean allowPress = true;
	/** Value of {@link #allowPress} at the previous update. */
	private static boolean prevAllowPress = true;
	/** Bitmask of keys currently held down. */
	private static int pressedMask = 0x0;
	/** Bitmask of keys released since the last update. */
	private static int releasedMask = 0x0;
	/** Bitmask of keys newly pressed this frame. */
	private static int pressedEdges = 0x0;
	/** Current bitmask of held keys, used to detect edges. */
	private static int currentState = 0x0;
	/** Bitmask of keys newly released this frame. */
	private static int releasedEdges = 0x0;
	/** Previous frame's held-key bitmask, used to detect edges. */
	private static int previousState = 0x0;
	/** Optional listener notified of raw press/release events. */
	private static KeyListener listener = null;

	/**
	 * Maps Android key codes (back, D-pad, X, menu) to key bitmasks.
	 */
	private final static int toKeyMask(int keyCode) {
		// Unmapped key codes give 0, so pressKey and releaseKey change no state but still notify
		// the listener with a mask of 0.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return 524288;
		case KeyEvent.KEYCODE_DPAD_UP:
			return 4;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return 8;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return 16;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return 32;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			return 64;
		case KeyEvent.KEYCODE_X:
			return 2;
		case KeyEvent.KEYCODE_MENU:
			return 8388608;
		default:
			return 0;
		}
	}

	/**
	 * Returns true if a key in the mask 0x841 was newly pressed this frame.
	 */
	public static final boolean isAnyPressed() {
		// Only pressed edges are tested, so a key held across several frames counts once, on the
		// frame it went down.
		return (KeyState.pressedEdges & 0x841) != 0;
	}

	/**
	 * Clears all pressed/released/edge masks.
	 */
	public static final void resetKeys() {
		KeyState.pressedMask = 0x0;
		KeyState.releasedMask = 0x0;
		KeyState.pressedEdges = 0x0;
		KeyState.currentState = 0x0;
		KeyState.releasedEdges = 0x0;
		KeyState.previousState = 0x0;
		KeyState.spareCounter = 0x0;
		KeyState.spareState = 0x0;
	}

	/**
	 * Processes a frame tick -- call once per frame before querying
	 * key masks.
	 *
	 * <p>After this call:
	 * <ul>
	 *   <li>{@link #pressedEdges} holds the set of keys newly pressed this
	 *       frame (current &amp; ~previous).</li>
	 *   <li>{@link #releasedEdges} holds the set of keys newly released this
	 *       frame (previous &amp; ~current).</li>
	 * </ul>
	 */
	protected static final void update() {
		// The snapshot is taken before releases are applied. A key pressed and released between
		// two updates therefore gets its pressed edge here and its released edge below, in the
		// same update.
		KeyState.currentState = KeyState.pressedMask;

		// Pressed edges: keys that are now held but weren't before
		KeyState.pressedEdges = KeyState.currentState & ~KeyState.previousState;

		// Release: clear held keys that were explicitly released
		KeyState.pressedMask &= ~KeyState.releasedMask;

		// Released edges: keys that were held but are no longer
		KeyState.previousState = KeyState.currentState;
		// Compared against the pre-release snapshot, the released edges are exactly the keys
		// cleared by releasedMask in this call.
		KeyState.currentState = KeyState.pressedMask;
		KeyState.releasedEdges = KeyState.previousState & ~KeyState.currentState;
		KeyState.previousState = KeyState.currentState;
		// Releases are consumed once. A release with no matching press clears nothing and is
		// dropped.
		KeyState.releasedMask = 0x0;

		// Hold-key mode: queue the release of the held key and accept new presses
		if (KeyState.prevAllowPress) {
			if (KeyState.heldKey != 0) {
				addReleasedMask(toKeyMask(KeyState.heldKey));
				KeyState.heldKey = 0;
			}
			KeyState.allowPress = true;
		}
		// prevAllowPress lags allowPress by one update. A holdKey between two updates is therefore
		// still seen through the value saved at the earlier update.
		KeyState.prevAllowPress = KeyState.allowPress;
	}

	/**
	 * Sets the optional key event listener.
	 *
	 * @param listener the new listener, or {@code null} to remove
	 */
	public static void setListener(final KeyListener listener) {
		KeyState.listener = listener;
	}

	/**
	 * Marks the specified Android key code as pressed for this frame.
	 *
	 * @param keyCode Android key code
	 */
	protected static final void pressKey(final int keyCode) {
		final int mask = toKeyMask(keyCode);
		addPressedMask(mask);
		if (KeyState.listener != null) {
			KeyState.listener.onKeyPressed(mask);
		}
	}

	/**
	 * ADDS the specified mask to the current pressedMask bitmap.  This
	 * indicates that the key is currently held.
	 *
	 * @param mask the key bitmask to add
	 */
	public static final void addPressedMask(final int mask) {
		KeyState.pressedMask |= mask;
	}

	/**
	 * Marks the specified Android key code as released for this frame.
	 *
	 * @param keyCode Android key code
	 */
	protected static final void releaseKey(final int keyCode) {
		final int mask = toKeyMask(keyCode);
		addReleasedMask(mask);
		if (KeyState.listener != null) {
			KeyState.listener.onKeyReleased(mask);
		}
	}

	/**
	 * ADDS the specified mask to the current released bitmap.  This
	 * indicates that the key is currently released.
	 *
	 * @param mask the key bitmask to add
	 */
	public static final void addReleasedMask(final int mask) {
		KeyState.releasedMask |= mask;
	}

	/**
	 * Processes a press-and-release cycle for a key.  The key press
	 * takes effect immediately; the release is queued by the next
	 * {@link #update()} call.
	 *
	 * @param keyCode the Android key code for the desired action
	 */
	protected static final void holdKey(final int keyCode) {
		// Presses are ignored while an earlier hold key is pending, so only one key is in hold
		// mode at a time.
		if (KeyState.allowPress) {
			KeyState.allowPress = false;
			addPressedMask(toKeyMask(keyCode));
			// The key code is stored, not the mask. It is mapped again when update queues the
			// release.
			KeyState.heldKey = keyCode;
		}
	}
}
