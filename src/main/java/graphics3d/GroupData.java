package graphics3d;

/**
 * Group record: child count and child references, zero or null until read.
 */
final class GroupData {
    long childCount;
    /**
     * childIndices stays null until it is read; setting childCount alone does not allocate it.
     */
    long[] childIndices;

    public GroupData() {
        childCount = 0;
        childIndices = null;
    }
}
