/*
 * Key binding whose press and release both do nothing.
 */
package app.board;

final class NoopKeyBinding
	implements KeyBinding
{

	private TouchUi owner;

	NoopKeyBinding(TouchUi screen)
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
	}
}
