/*
 * Forwards press and release of this control to TouchUi as key code 0x1020.
 */
package app.board;

final class RightKeyBinding implements KeyBinding {
	private TouchUi owner;

	RightKeyBinding (TouchUi owner) {
		this.owner = owner;
	}

	@Override
	public final void press () {
		TouchUi.pressKey(0x1020);
	}

	@Override
	public final void release () {
		TouchUi.releaseKey(0x1020);
	}
}
