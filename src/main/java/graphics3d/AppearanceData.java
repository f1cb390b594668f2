package graphics3d;

/**
 * Appearance record: layer, component references in file order, and texture references.
 */
final class AppearanceData {
	byte layer = 0;
	long		compositingModeId = 0;
	long		fogId = 0;
	long		polygonModeId = 0;
	long		materialId = 0;
	long		textureCount = 0;

	long[]		textureIds = null;

	public AppearanceData() {
	    }
}
