/*
 * Key binding that sends key 512 on press and does nothing on release.
 */
package app.board;

final class ForumKeyBinding
	implements KeyBinding
{

	private TouchUi owner;

	ForumKeyBinding(TouchUi screen)
	{
		owner = screen;
	}

	@Override
	public final void press()
	{
		TouchUi.pressKey(512);
	}

	@Override
	public final void release()
	{
	}
}
