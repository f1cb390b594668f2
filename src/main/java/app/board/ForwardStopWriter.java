package app.board;

final class ForwardStopWriter
	implements ButtonHandler
{

	private MenuScreen owner;

	ForwardStopWriter(MenuScreen screen)
	{
		owner = screen;
	}

	@Override
	public final void onPrimary()
	{
		MenuScreen.pressKey(512);
	}

	@Override
	public final void onSecondary()
	{
	}
}
