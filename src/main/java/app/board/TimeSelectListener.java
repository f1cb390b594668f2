/*
 * Turns an event into key presses: with the flag set, indices 0 to 3 press key 1 and other indices
 * nothing; otherwise i - j presses key 16392 that many times when positive, else key 260 |i - j|
 * times.
 */
package app.board;

final class TimeSelectListener
	implements OnEventListener
{

	private TouchUi owner;

	TimeSelectListener(TouchUi screen)
	{
		owner = screen;
	}

	@Override
	public final void onEvent(int i, int j, boolean flag)
	{
		if(flag)
		{
			switch(i)
			{
			default:
				break;

			case 0:
			case 1:
			case 2:
			case 3:
				TouchUi.pressKey(1);
				break;
			}
		} else
		{
			j = i - j;
			if(j <= 0)
			{
				for(int k = 0; k < Math.abs(j); k++)
					TouchUi.pressKey(260);

			} else
			{
				for(int l = 0; l < j; l++)
					TouchUi.pressKey(16392);

			}
		}
	}
}
