/*
 * Forwards press and release of this control to TouchUi as key code 0x4008.
 */
package app.board;

final class DownKeyBinding implements KeyBinding {
	private TouchUi owner;

	DownKeyBinding (TouchUi owner) {
		this.owner = owner;
	}

	@Override
	public final void press () {
		TouchUi.pressKey(0x4008);
	}

	@Override
	public final void release () {
		TouchUi.releaseKey(0x4008);
	}
}
