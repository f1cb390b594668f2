package graphics3d;

/**
 * Vertex data record; at most one of the byte, short or float arrays is expected to carry the
 * data.
 */
final class MeshData
{
	byte type = 0;
	byte flags = 0;
	int vertexCount = 0;
	int stride = 0;
	byte[] bytes = null;
	short[] shorts = null;
	float[] floats = null;

	public MeshData() {}
}
