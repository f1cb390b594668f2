/*
 * Turns an event into key presses: with the flag set it presses key 1; otherwise i - j presses key
 * 4128 that many times when positive, else key 1040 |i - j| times.
 */
package app.board;

final class CharaIconListener
	implements OnEventListener
{

	private TouchUi owner;

	CharaIconListener(TouchUi screen)
	{
		owner = screen;
	}

	@Override
	public final void onEvent(int i, int j, boolean flag)
	{
		if(flag)
		{
			TouchUi.pressKey(1);
			return;
		}
		j = i - j;
		if(j <= 0)
		{
			for(int k = 0; k < Math.abs(j); k++)
				TouchUi.pressKey(1040);

		} else
		{
			for(int l = 0; l < j; l++)
				TouchUi.pressKey(4128);

		}
	}
}
