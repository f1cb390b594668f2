package graphics3d;

/**
 * CompositingMode record: depth and write flags, blending, alpha threshold (0..255) and depth
 * offset.
 */
final class CompositingModeData {
	boolean depthTest = true;
	boolean depthWrite = true;
	boolean colorWrite = true;
	boolean alphaWrite = true;
	int blendMode = 68;
	/**
	 * Here the threshold is an int, while CompositingMode keeps it as a float.
	 */
	int alphaThreshold = 0;
	float offsetFactor = 0;
	float offsetUnits = 0;

	public CompositingModeData() {}
}
