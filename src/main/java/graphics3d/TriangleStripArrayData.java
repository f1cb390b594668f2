package graphics3d;

/**
 * Bookkeeping entry for allocated GL handles.
 */
final class TriangleStripArrayData {
	int type = 0;
	long timestamp = 0;
	long lastUsed = 0;
	int indices[] = null;
	long size = 0;
	int handles[] = null;
	
	public TriangleStripArrayData() {}
}
