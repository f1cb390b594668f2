package graphics3d;

/**
 * Sprite3D record: image and appearance references, scaling flag and crop rectangle.
 */
final class SpriteData {
	long imageIndex = 0;
	long appearanceIndex = 0;
	boolean scaled = false;
	/**
	 * The crop origin and size stay 0 until read.
	 */
	int cropX = 0;
	int cropY = 0;	
	int cropWidth = 0;
	int cropHeight = 0;
	
	public SpriteData() {}
}
