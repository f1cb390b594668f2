package graphics3d;

/**
 * Per-object GL buffer handles and ids, zero or null until assigned.
 */
final class SkinnedMeshData {
    long vboHandle = 0;
    long iboHandle = 0;
    long[] vertexIds = null;
    long[] indexIds = null;
    long[] textureIds = null;
    int[] bindings = null;

    public SkinnedMeshData() {
    }
}
