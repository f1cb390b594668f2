/*
 * Declares one shared constant, NULL_INTS, whose value is null.
 */
package app.board;

public abstract interface ConstantsHolder {
    public static final int[] NULL_INTS = null;
}
