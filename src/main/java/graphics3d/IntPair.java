/*
 * Pairs two ints, stored as index and weight in constructor order.
 */
package graphics3d;

final class IntPair {
    int index, weight;

    IntPair(int a, int b) {
        index = a;
        weight = b;
    }
}
