package graphics3d;

/**
 * Handle plus id list, zero or null until assigned.
 */
final class GroupData {
    long handle;
    long[] ids;

    public GroupData() {
        handle = 0;
        ids = null;
    }
}
