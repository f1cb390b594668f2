/*
 * Forwards press and release of this control to TouchUi as key code 0x0410.
 */
package app.board;

final class LeftKeyBinding implements KeyBinding {
	private TouchUi owner;

	LeftKeyBinding (TouchUi owner) {
		this.owner = owner;
	}

	@Override
	public final void press () {
		TouchUi.pressKey(0x0410);
	}

	@Override
	public final void release () {
		TouchUi.releaseKey(0x0410);
	}
}
