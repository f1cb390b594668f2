package graphics3d;

/**
 * Holds no state; it has only a no-argument constructor.
 */
final class IndexBufferData {
	public IndexBufferData() {
		}
}
