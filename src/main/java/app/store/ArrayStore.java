/*
 * A fixed-size Object array, allocated once at the given capacity with every slot null.
 */
package app.store;

public final class ArrayStore {
    public final Object[] values;

    public ArrayStore(int capacity) {
        this.values = new Object[capacity];
    }
}
