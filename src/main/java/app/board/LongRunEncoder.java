package app.board;

final class LongRunEncoder
	implements ChoiceHandler
{

	private MenuScreen owner;

	LongRunEncoder(MenuScreen screen)
	{
		owner = screen;
	}

	@Override
	public final void onSelectionChanged(int i, int j, boolean flag)
	{
		if(flag)
		{
			MenuScreen.pressKey(1);
			return;
		}
		j = i - j;
		if(j <= 0)
		{
			for(int k = 0; k < Math.abs(j); k++)
				MenuScreen.pressKey(1040);

		} else
		{
			for(int l = 0; l < j; l++)
				MenuScreen.pressKey(4128);

		}
	}
}
