package graphics3d;

/**
 * TriangleStripArray record: index encoding, implicit start index or explicit indices, and the
 * strip lengths.
 */
final class TriangleStripArrayData {
	/**
	 * The counts are long while the arrays are int-indexed; both arrays start null.
	 */
	int encoding = 0;
	long startIndex = 0;
	long indexCount = 0;
	int indices[] = null;
	long stripLengthCount = 0;
	int stripLengths[] = null;
	
	public TriangleStripArrayData() {}
}
