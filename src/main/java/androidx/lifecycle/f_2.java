package androidx.lifecycle;

/**
 * A lifecycle event.
 */
public final class f_2 {
}
