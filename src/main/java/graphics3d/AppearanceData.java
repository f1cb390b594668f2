package graphics3d;

/**
 * Time values start at zero, and sampleTimes stays null until assigned.
 */
final class AppearanceData {
	byte flags = 0;
	long		startTime = 0;
	long		endTime = 0;
	long		lastTime = 0;
	long		duration = 0;
	long		loopPeriod = 0;

	long[]		sampleTimes = null;

	public AppearanceData() {
	    }
}
