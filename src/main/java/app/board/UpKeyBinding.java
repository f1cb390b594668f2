/*
 * Forwards press and release of this control to TouchUi as key code 0x0104.
 */
package app.board;

final class UpKeyBinding implements KeyBinding {
	private TouchUi owner;

	UpKeyBinding (TouchUi owner) {
		this.owner = owner;
	}

	@Override
	public final void press () {
		TouchUi.pressKey(0x0104);
	}

	@Override
	public final void release () {
		TouchUi.releaseKey(0x0104);
	}
}
