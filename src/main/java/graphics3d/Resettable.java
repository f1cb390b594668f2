/*
 * Declares one no-argument reset method for classes to implement.
 */
package graphics3d;

/**
 * リセット可能なオブジェクトのインターフェイス
 */
public interface Resettable {
    void reset();
}
