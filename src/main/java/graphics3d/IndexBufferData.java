package graphics3d;

/**
 * IndexBuffer record: it holds no state; it has only a no-argument constructor.
 */
final class IndexBufferData {
	public IndexBufferData() {
		}
}
