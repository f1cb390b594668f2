package app.board;

final class NoopStopWriter
	implements ButtonHandler
{

	private MenuScreen owner;

	NoopStopWriter(MenuScreen screen)
	{
		owner = screen;
	}

	/**
	 * Both actions are deliberately empty so the button has no effect.
	 */
	@Override
	public final void onPrimary()
	{
	}

	@Override
	public final void onSecondary()
	{
	}
}
