package app.board;

final class FlagSetListener4128 implements KeyBinding {
	private TouchUi game;

	FlagSetListener4128 (TouchUi game) {
		this.game = game;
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
