package graphics3d;

/**
 * Plain mutable pair of ints with no equality semantics.
 */
final class IntPair {
    int first, second;

    IntPair(int a, int b) {
        first = a;
        second = b;
    }
}
