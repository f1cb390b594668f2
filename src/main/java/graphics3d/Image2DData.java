package graphics3d;

/**
 * Image2D record: format, mutability, size, palette and pixels, unset until filled.
 */
final class Image2DData
{
	int format = 0;
	boolean isMutable = false;
	long width = 0;
	long height = 0;	
	/**
	 * The sizes are kept apart from the arrays, which stay null until read.
	 */
	long paletteSize = 0; 
	byte[] palette = null;
	long pixelsLength = 0;
	byte[] pixels = null;

	public Image2DData() {}
}
