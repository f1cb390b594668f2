package graphics3d;

/**
 * AnimationController record: speed, weight, active interval and reference times.
 */
final class AnimationControllerData {
	/**
	 * Speed and weight start at 1, and every other field starts at 0.
	 */
	float speed = 1;
	float weight = 1;
	int activeStart = 0;
	int activeEnd = 0;
	float referenceSequenceTime = 0;
	int referenceWorldTime = 0;

	public AnimationControllerData() {}
}
