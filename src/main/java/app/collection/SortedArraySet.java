package app.collection;

/**
 * Elements kept in the order of their hashes: hashes[i] is the hash of values[i].
 */
public final class SortedArraySet {
    public int size;
    public int[] hashes;
    public Object[] values;
}
