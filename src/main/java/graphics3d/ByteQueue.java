/*
 * Keeps bytes as a Vector of one-element arrays with a forward read cursor. Bytes can be inserted
 * or removed at any element index and read in order. insertBytes and removeBytes do not move the
 * cursor, so edits before it change which bytes are read next.
 */
package graphics3d;

import java.util.Vector;

/**
 * ByteQueue 把每个字节存为单元素的byte[], 按顺序读取。
 */
final class ByteQueue {

    private int position;
    private Vector chunks;

    public ByteQueue(byte[] data) {
        position = 0;
        chunks = new Vector();
        for (int i = 0; i < data.length; i++) {
            byte[] chunk = {data[i]};
            chunks.add(chunk);
        }
    }

    public final int getPosition() {
        return position;
    }

    /**
     * @param index 特指byte[]的第几个元素, 即index个byte[]
     * @param n     要删除的元素个数
     */
    public final void removeBytes(int index, int n) {
        // Removing at the same index n times deletes n consecutive elements, because later
        // elements shift down after each remove.
        for (int i = 0; i < n; i++) {
            chunks.remove(index);
        }
    }

    /**
     * @param index 特指byte[]的第几个元素, 即index个byte[]
     */
    public final void insertBytes(int index, byte[] values, /* unsigned */
                                  int n) {
        for (int i = 0; i < n; i++) {
            chunks.add(index + i, new byte[] {values[i]});
        }
    }

    public final void readBytes(byte[] values, /* unsigned */
                                int n) {
        for (int i = 0; i < n; i++) {
            // Reading past the end throws from Vector.get. Call atEnd first.
            values[i] = ((byte[]) chunks.get(position + i))[0];
        }
        position = position + n;
    }

    public final boolean atEnd() {
        return (position >= chunks.size());
    }
}
