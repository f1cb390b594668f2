package app.board;

final class FlagSetListener260 implements KeyBinding {
	private TouchUi game;

	FlagSetListener260 (TouchUi game) {
		this.game = game;
	}

	@Override
	public final void press () {
		TouchUi.selectOption(0x0104);
	}

	@Override
	public final void release () {
		TouchUi.unselectOption(0x0104);
	}
}
