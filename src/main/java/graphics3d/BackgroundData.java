package graphics3d;

/**
 * Background record: colour, image reference, image modes 32 (border), crop, and both clear flags
 * on.
 */
final class BackgroundData
{
	int color = 0;
	long image = 0;
	int imageModeX = 32;
	int imageModeY = 32;
	/**
	 * The crop origin and size start at 0, as does the image reference.
	 */
	long imageX = 0;
	long imageY = 0;	
	long imageWidth = 0;
	long imageHeight = 0;
	boolean depthClearEnabled = true;
	boolean colorClearEnabled = true;

	public BackgroundData() {}
}
