package graphics3d;

/**
 * Texture data record, with its offsets at zero and its data arrays unset until filled.
 */
final class TextureState
{
	int format = 0;
	boolean dirty = false;
	long offsetA = 0;
	long offsetB = 0;	
	long offsetC = 0; 
	byte[] dataA = null;
	long offsetD = 0;
	byte[] dataB = null;

	public TextureState() {}
}
