package app.board;

final class ForwardStopWriter
	implements KeyBinding
{

	private TouchUi owner;

	ForwardStopWriter(TouchUi screen)
	{
		owner = screen;
	}

	@Override
	public final void press()
	{
		TouchUi.selectOption(512);
	}

	@Override
	public final void release()
	{
	}
}
