package graphics3d;

/**
 * MorphingMesh record: morph target references and their initial weights.
 */
final class MorphingMeshData {
	/**
	 * The arrays are null and targetCount is 0 until read.
	 */
	long targetCount = 0;
	long[] targetIndices = null;
	float[] weights = null;

	public MorphingMeshData() {}
}
