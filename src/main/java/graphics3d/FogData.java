package graphics3d;

/**
 * Fog record: colour, mode 81 (linear), density 1, near 0 and far 1.
 */
final class FogData
{
	/**
	 * Same defaults as Fog: linear mode, density 1, range 0 to 1.
	 */
	int fogColor = 0;
	int mode = 81;
	float density = 1.0f;
	float near = 0.0f;
	float far = 1.0f;

	public FogData() {}
}
