package graphics3d;

/**
 * Node record: rendering and picking flags, alpha factor (0..255), scope, and the alignment
 * targets and reference indices.
 */
final class NodeData {
	boolean renderingEnabled = true;
	boolean pickingEnabled = true;
	/**
	 * 255 is the top of the 0..255 range.
	 */
	int alphaFactor = 255;
	/**
	 * Scope -1 has all 64 bits set.
	 */
	long scope = -1;
	boolean hasAlignment = false;
	int zTarget = 0x0;
	int yTarget = 0x0;
	long zReferenceIndex = 0;
	long yReferenceIndex = 0;
	
	public NodeData() {}
}
