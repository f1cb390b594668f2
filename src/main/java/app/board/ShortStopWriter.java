package app.board;

final class ShortStopWriter
	implements ButtonHandler
{

	private MenuScreen owner;

	ShortStopWriter(MenuScreen screen)
	{
		owner = screen;
	}

	@Override
	public final void onPrimary()
	{
		MenuScreen.pressKey(2112);
	}

	@Override
	public final void onSecondary()
	{
	}
}
