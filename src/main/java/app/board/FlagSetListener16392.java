package app.board;

final class FlagSetListener16392 implements KeyBinding {
	private TouchUi game;

	FlagSetListener16392 (TouchUi game) {
		this.game = game;
	}

	@Override
	public final void press () {
		TouchUi.selectOption(0x4008);
	}

	@Override
	public final void release () {
		TouchUi.unselectOption(0x4008);
	}
}
