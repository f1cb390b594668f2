package graphics3d;

/**
 * PolygonMode record: culling 160, shading 165, winding 168, and the three flags.
 */
final class PolygonModeData
{
	int flags = 160;
	int mode = 165;
	int order = 168;
	boolean twoSided = true;
	boolean enabled = true;
	boolean shaded = true;

	public PolygonModeData() {}
}
