/*
 * Key binding that ignores the press and sends key 4128 on release.
 */
package app.board;

final class RightReleaseBinding
	implements KeyBinding
{

	private TouchUi owner;

	RightReleaseBinding(TouchUi screen)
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
		TouchUi.pressKey(4128);
	}
}
