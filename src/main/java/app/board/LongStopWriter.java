package app.board;

final class LongStopWriter
	implements ButtonHandler
{

	private MenuScreen owner;

	LongStopWriter(MenuScreen screen)
	{
		owner = screen;
	}

	@Override
	public final void onPrimary()
	{
	}

	@Override
	public final void onSecondary()
	{
		MenuScreen.pressKey(4128);
	}
}
