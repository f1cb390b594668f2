/*
 * Key binding that sends key 2112 on press and ignores the release.
 */
package app.board;

final class SelectPressBinding
	implements KeyBinding
{

	private TouchUi owner;

	SelectPressBinding(TouchUi screen)
	{
		owner = screen;
	}

	@Override
	public final void press()
	{
		TouchUi.pressKey(2112);
	}

	@Override
	public final void release()
	{
	}
}
