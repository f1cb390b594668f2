package app.board;

final class YesNoListener
	implements OnEventListener
{

	private TouchUi owner;

	YesNoListener(TouchUi screen)
	{
		owner = screen;
	}

	@Override
	public final void onEvent(int i, int j, boolean flag)
	{
		if(flag)
		{
			TouchUi.selectOption(1);
			return;
		}
		j = i - j;
		if(j <= 0)
		{
			for(int k = 0; k < Math.abs(j); k++)
				TouchUi.selectOption(260);

		} else
		{
			for(int l = 0; l < j; l++)
				TouchUi.selectOption(16392);

		}
	}
}
