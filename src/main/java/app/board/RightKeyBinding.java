package app.board;

final class RightKeyBinding implements KeyBinding {
	private TouchUi owner;

	RightKeyBinding (TouchUi owner) {
		this.owner = owner;
	}

	@Override
	public final void press () {
		TouchUi.selectOption(0x1020);
	}

	@Override
	public final void release () {
		TouchUi.unselectOption(0x1020);
	}
}
