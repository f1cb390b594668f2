package app.board;

final class ShortStopWriter
	implements KeyBinding
{

	private TouchUi owner;

	ShortStopWriter(TouchUi screen)
	{
		owner = screen;
	}

	@Override
	public final void press()
	{
		TouchUi.selectOption(2112);
	}

	@Override
	public final void release()
	{
	}
}
