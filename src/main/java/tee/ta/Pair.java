/*
 * Immutable pair of ints held in the first and second fields.
 */
package tee.ta;

public final class Pair {
    public final int first;
    public final int second;

    public Pair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
