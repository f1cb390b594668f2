package graphics3d;

/**
 * Texture2D record: image reference, blend colour, blending, wrapping and filters.
 */
final class Texture2DData {
	/**
	 * Every field starts at zero until the record is filled in.
	 */
	long imageIndex = 0;
	int blendColor = 0;
	int blending = 0;
	int wrappingS = 0;
	int wrappingT = 0;
	int levelFilter = 0;
	int imageFilter = 0;

	public Texture2DData() {}
}
