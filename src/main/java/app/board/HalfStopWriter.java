package app.board;

final class HalfStopWriter
	implements KeyBinding
{

	private TouchUi owner;

	HalfStopWriter(TouchUi screen)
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
		TouchUi.selectOption(1040);
	}
}
