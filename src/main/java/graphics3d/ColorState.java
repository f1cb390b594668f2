package graphics3d;

/**
 * Color settings: mode 0, shade code 81, and a neutral scale of 1, offset of 0 and multiplier of
 * 1.
 */
final class ColorState
{
	int mode = 0;
	int shade = 81;
	float scaleFactor = 1.0f;
	float offset = 0.0f;
	float multiplier = 1.0f;

	public ColorState() {}
}
