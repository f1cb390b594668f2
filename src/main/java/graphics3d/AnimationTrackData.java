package graphics3d;

/**
 * Timing values kept in nanoseconds; all three fields begin at zero.
 */
final class AnimationTrackData {
	long		startNanos;
	long 		endNanos;
	long		elapsedNanos;

	public AnimationTrackData() {
	    startNanos = 0;
	    endNanos = 0;
	    elapsedNanos = 0;
		}
}
