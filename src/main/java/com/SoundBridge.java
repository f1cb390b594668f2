package com;

/**
 * The game's sound bridge: init at game start, the sound level the volume keys set, and the text
 * that replaces string-table entry 63.
 */
public final class SoundBridge {
	public static String text = "";
	public static byte volume;

	public static void init() {
		// The level starts at 100; setVolume stores whatever byte it is given.
		volume = 100;
	}

	public static void setVolume(byte percent) {
		volume = percent;
	}
}
