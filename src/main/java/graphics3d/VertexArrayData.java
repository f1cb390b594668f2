/*
 * Vertex array record: component layout, count, encoding and typed data arrays.
 */
package graphics3d;

final class VertexArrayData
{
	byte componentSize = 0;
	byte componentCount = 0;
	int vertexCount = 0;
	int encoding = 0;
	byte[] byteData = null;
	short[] shortData = null;
	float[] floatData = null;

	public VertexArrayData() {}
}
