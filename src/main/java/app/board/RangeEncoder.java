package app.board;

final class RangeEncoder
	implements ChoiceHandler
{

	private MenuScreen owner;

	RangeEncoder(MenuScreen screen)
	{
		owner = screen;
	}

	@Override
	public final void onSelectionChanged(int i, int j, boolean flag)
	{
		if(flag)
		{
			// Confirm sends key 1 only for choices 0 to 3; other choices ignore confirm.
			switch(i)
			{
			default:
				break;

			case 0:
			case 1:
			case 2:
			case 3:
				MenuScreen.pressKey(1);
				break;
			}
		} else
		{
			j = i - j;
			if(j <= 0)
			{
				for(int k = 0; k < Math.abs(j); k++)
					MenuScreen.pressKey(260);

			} else
			{
				for(int l = 0; l < j; l++)
					MenuScreen.pressKey(16392);

			}
		}
	}
}
