package app.board;

final class GatedStopWriter
	implements ButtonHandler
{

	private MenuScreen owner;

	GatedStopWriter(MenuScreen screen)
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
		// Key 2112 is sent only while the game state is not input-locked.
		if(!GameApp.instance.getState().inputLocked)
			MenuScreen.pressKey(2112);
	}
}
