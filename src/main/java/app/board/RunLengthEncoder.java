package app.board;

final class RunLengthEncoder
	implements ChoiceHandler
{

	private MenuScreen owner;

	RunLengthEncoder(MenuScreen screen)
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
				MenuScreen.pressKey(260);

		} else
		{
			for(int l = 0; l < j; l++)
				MenuScreen.pressKey(16392);

		}
	}
}
