package app.board;

final class LongStopWriter
	implements KeyBinding
{

	private TouchUi owner;

	LongStopWriter(TouchUi screen)
	{
		owner = screen;
	}

	@Override
	public final void press()
	{
	}

	@Override
	public final void release()
	{
		TouchUi.selectOption(4128);
	}
}
