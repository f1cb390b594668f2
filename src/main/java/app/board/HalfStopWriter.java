package app.board;

final class HalfStopWriter
	implements ButtonHandler
{

	private MenuScreen owner;

	HalfStopWriter(MenuScreen screen)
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
		MenuScreen.pressKey(1040);
	}
}
