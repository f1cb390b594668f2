package graphics3d;

/**
 * Camera record: projection type, the generic projection matrix (type 48) or fovy, aspect, near
 * and far.
 */
final class CameraData {
	int projectionType = 0;
	/**
	 * The matrix is allocated up front and zero-filled, so it is never null.
	 */
	float[] matrix = new float[16];
	float fovy = 0;
	float aspect = 0;
	float near = 0;
	float far = 0;

	public CameraData() {}
}
