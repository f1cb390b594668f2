package app.board;

final class ScoreChangeListener implements OnEventListener 
{
	private TouchUi game;

	ScoreChangeListener (TouchUi game) {
        this.game = game;
    }

	@Override
	public final void onEvent (int score, int oldScore, boolean flag) {   
        // When flag is true, score is read as an index: 0, 3 and 4 map to 0x0001 and 1 and 2 to
        // 0x1020. Otherwise the difference picks the option and the call count.
        if (flag) {
            switch (score) {
            case 0:
            case 3:
            case 4:
            	TouchUi.selectOption(0x0001);
                break; 
            case 1:
            case 2:
            	TouchUi.selectOption(0x1020);
                break;
            default:
                break;
            }
        } else {
            int scoreIncrease = score - oldScore;
            // A change of zero also lands here, but with a count of 0 it selects nothing.
            if (scoreIncrease <= 0) {
                scoreIncrease = Math.abs(scoreIncrease);
                for (int i = 0; i < scoreIncrease; ++i) {
                	TouchUi.selectOption(0x0104);
                }
            } else {
                for (int i = 0; i < scoreIncrease; ++i) {
                	TouchUi.selectOption(0x4008);
                }
            }
        }
    }

}
