package graphics3d;

/**
 * Transformable record: translation, scale and rotation components, and the general matrix,
 * which starts as identity.
 */
final class TransformableData {
	boolean hasComponents = false;
	float translation[] = new float[] { 0.0f, 0.0f, 0.0f };
	/**
	 * Scale starts at zero, not one.
	 */
	float scale[] = new float[] { 0.0f, 0.0f, 0.0f };
	float angle = 0.0f;
	float axis[] = new float[] { 0.0f, 0.0f, 0.0f };
	boolean hasGeneralTransform = false;
	float matrix[] = new float[16];
	
	public TransformableData() {
		// The 16-value matrix starts as identity, so a record that is never filled in keeps it.
		MathUtil.setIdentity(matrix);
	}
}
