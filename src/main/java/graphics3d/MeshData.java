package graphics3d;

/**
 * Mesh record: vertex buffer reference and, for each submesh, its index buffer and appearance;
 * zero or null until read.
 */
final class MeshData {
    long vertexBufferIndex;
    long submeshCount;
    long[] indexBufferIndices;
    long[] appearanceIndices;

    public MeshData() {
        vertexBufferIndex = 0;
        submeshCount = 0;
        indexBufferIndices = null;
        appearanceIndices = null;
    }
}
