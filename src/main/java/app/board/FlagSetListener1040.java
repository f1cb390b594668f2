package app.board;

final class FlagSetListener1040 implements KeyBinding {
	private TouchUi game;

	FlagSetListener1040 (TouchUi game) {
		this.game = game;
	}

	@Override
	public final void press () {
		TouchUi.selectOption(0x0410);
	}

	@Override
	public final void release () {
		TouchUi.unselectOption(0x0410);
	}
}
