package graphics3d;

/**
 * AnimationTrack record: sequence and controller references and the animated property.
 */
final class AnimationTrackData {
	long		sequenceIndex;
	long 		controllerIndex;
	long		targetProperty;

	public AnimationTrackData() {
	    sequenceIndex = 0;
	    controllerIndex = 0;
	    targetProperty = 0;
		}
}
