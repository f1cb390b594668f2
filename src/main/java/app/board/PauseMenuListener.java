package app.board;

final class PauseMenuListener implements OnEventListener 
{
	private TouchUi owner;

	PauseMenuListener (TouchUi owner) {
        this.owner = owner;
    }

	@Override
	public final void onEvent (int current, int previous, boolean select) {   
        // When select is true, current is the touched entry: 0, 3 and 4 map to 0x0001 and 1 and 2 to
        // 0x1020. Otherwise the difference picks the option and the call count.
        if (select) {
            switch (current) {
            case 0:
            case 3:
            case 4:
            	TouchUi.pressKey(0x0001);
                break; 
            case 1:
            case 2:
            	TouchUi.pressKey(0x1020);
                break;
            // Any other touched entry presses nothing.
            default:
                break;
            }
        } else {
            // For example, current 1 and previous 3 give -2, so 0x0104 is pressed twice. Current 3
            // and previous 1 give +2, so 0x4008 is pressed twice.
            int diff = current - previous;
            // A change of zero also lands here, but with a count of 0 it presses nothing.
            if (diff <= 0) {
                diff = Math.abs(diff);
                for (int i = 0; i < diff; ++i) {
                	TouchUi.pressKey(0x0104);
                }
            } else {
                for (int i = 0; i < diff; ++i) {
                	TouchUi.pressKey(0x4008);
                }
            }
        }
    }

}
