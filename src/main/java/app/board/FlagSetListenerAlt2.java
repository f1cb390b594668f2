package app.board;

final class FlagSetListenerAlt2 implements KeyBinding {
	private TouchUi game;

	FlagSetListenerAlt2 (TouchUi game) {
		this.game = game;
	}

	@Override
	public final void press () {
		TouchUi.selectOption(0x0002);
	}

	@Override
	public final void release () {
		TouchUi.unselectOption(0x0002);
	}
}
