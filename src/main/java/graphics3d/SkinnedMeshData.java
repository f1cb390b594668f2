package graphics3d;

/**
 * SkinnedMesh record: skeleton reference and, for each transform reference, its node, first
 * vertex, vertex count and weight; zero or null until read.
 */
final class SkinnedMeshData {
    long skeletonIndex = 0;
    long transformReferenceCount = 0;
    /**
     * The four per-reference arrays are parallel: entry i of each describes transform reference i.
     */
    long[] transformNodeIndices = null;
    long[] firstVertices = null;
    long[] vertexCounts = null;
    int[] weights = null;

    public SkinnedMeshData() {
    }
}
