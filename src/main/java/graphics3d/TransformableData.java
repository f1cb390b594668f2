package graphics3d;

/**
 * Translation, scale and rotation for one transform; the matrix starts as identity.
 */
final class TransformableData {
	boolean enabled = false;
	float translation[] = new float[] { 0.0f, 0.0f, 0.0f };
	/**
	 * Scale starts at zero, not one.
	 */
	float scale[] = new float[] { 0.0f, 0.0f, 0.0f };
	float angle = 0.0f;
	float axis[] = new float[] { 0.0f, 0.0f, 0.0f };
	boolean useRotation = false;
	float matrix[] = new float[16];
	
	public TransformableData() {
		MathUtil.setIdentity(matrix);
	}
}
