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
			TouchUi.selectOption(1);
			return;
		}
		j = i - j;
		if(j <= 0)
		{
			for(int k = 0; k < Math.abs(j); k++)
				TouchUi.selectOption(1040);

		} else
		{
			for(int l = 0; l < j; l++)
				TouchUi.selectOption(4128);

		}
	}
}
