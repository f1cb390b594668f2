package graphics3d;

/**
 * PolygonMode record: culling 160, shading 165, winding 168, and the three flags.
 */
final class PolygonModeData
{
	/**
	 * These match the PolygonMode constructor: back-face culling, smooth shading and
	 * counter-clockwise front faces.
	 */
	int culling = 160;
	int shading = 165;
	int winding = 168;
	boolean twoSidedLighting = true;
	boolean localCameraLighting = true;
	boolean perspectiveCorrection = true;

	public PolygonModeData() {}
}
