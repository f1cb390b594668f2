package graphics3d;

/**
 * World record: active camera and background references.
 */
final class WorldData {
	/**
	 * Both references start at zero until the record is filled in.
	 */
	long cameraIndex = 0;
	long backgroundIndex = 0;

	public WorldData() {}
}
