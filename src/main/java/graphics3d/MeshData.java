package graphics3d;

/**
 * GL buffer handles for one object, zero or null until assigned.
 */
final class MeshData {
    long vboHandle;
    long iboHandle;
    long[] vertexIds;
    long[] indexIds;

    public MeshData() {
        vboHandle = 0;
        iboHandle = 0;
        vertexIds = null;
        indexIds = null;
    }
}
