package graphics3d;

/**
 * MorphingMesh record: morph target references and their initial weights.
 */
final class FloatKeyframes {
	long targetCount = 0;
	long[] targetIndices = null;
	float[] values = null;

	public FloatKeyframes() {}
}
