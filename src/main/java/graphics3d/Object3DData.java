package graphics3d;

/**
 * Object3D record read first for every object: user ID, animation track references and the
 * user parameters (ID, length and bytes of each).
 */
final class Object3DData {
	long userID = 0;
	long animationTrackCount = 0;
	long[] animationTrackIndices = null;
	/**
	 * The parameter arrays are parallel: entry i of each describes parameter i.
	 */
	long parameterCount = 0;
	long[] parameterIds = null;
	long[] parameterLengths = null;
	byte[][] parameterValues = null;

	public Object3DData() {}
}
