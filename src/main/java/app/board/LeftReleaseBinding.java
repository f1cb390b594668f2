/*
 * Key binding that ignores the press and sends key 1040 on release.
 */
package app.board;

final class LeftReleaseBinding
	implements KeyBinding
{

	private TouchUi owner;

	LeftReleaseBinding(TouchUi screen)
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
		TouchUi.pressKey(1040);
	}
}
