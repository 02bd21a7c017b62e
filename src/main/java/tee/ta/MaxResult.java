/*
 * Holder for the two maxima returned by EntryTable.getMaxima.
 */
package tee.ta;

public final class MaxResult {
    public int maxFirst;
    public int maxSecond;
}
