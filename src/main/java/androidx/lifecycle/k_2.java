package androidx.lifecycle;

/**
 * A lifecycle owner.
 */
public interface k_2 {
}
