package graphics3d;

/**
 * Handle plus id list, zero or null until assigned.
 */
final class IndexedData {
    long handle;
    long[] ids;

    public IndexedData() {
        handle = 0;
        ids = null;
    }
}
