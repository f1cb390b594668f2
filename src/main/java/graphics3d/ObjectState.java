package graphics3d;

/**
 * GL buffer handles for one object, zero or null until assigned.
 */
final class ObjectState {
    long vboHandle;
    long iboHandle;
    long[] vertexIds;
    long[] indexIds;

    public ObjectState() {
        vboHandle = 0;
        iboHandle = 0;
        vertexIds = null;
        indexIds = null;
    }
}
