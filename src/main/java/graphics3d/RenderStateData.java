package graphics3d;

/**
 * Render state values: 32-bit width and height fields, and flags that start enabled and dirty.
 */
final class RenderStateData
{
	int type = 0;
	long bits = 0;
	int widthBits = 32;
	int heightBits = 32;
	long minValue = 0;
	long maxValue = 0;	
	long defaultA = 0;
	long defaultB = 0;
	boolean enabled = true;
	boolean dirty = true;

	public RenderStateData() {}
}
