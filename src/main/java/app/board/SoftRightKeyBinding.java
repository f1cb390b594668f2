/*
 * Forwards press and release to TouchUi as key code 0x0002, the same code PauseKeyBinding sends.
 */
package app.board;

final class SoftRightKeyBinding implements KeyBinding {
	private TouchUi owner;

	SoftRightKeyBinding (TouchUi owner) {
		this.owner = owner;
	}

	@Override
	public final void press () {
		TouchUi.pressKey(0x0002);
	}

	@Override
	public final void release () {
		TouchUi.releaseKey(0x0002);
	}
}
