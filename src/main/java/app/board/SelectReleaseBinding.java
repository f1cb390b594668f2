/*
 * Sends key 2112 on release unless GameHost.gameState.inputLocked is set; the press does nothing.
 */
package app.board;

final class SelectReleaseBinding
	implements KeyBinding
{

	private TouchUi owner;

	SelectReleaseBinding(TouchUi screen)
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
		if(!GameHost.gameState.inputLocked)
			TouchUi.pressKey(2112);
	}
}
