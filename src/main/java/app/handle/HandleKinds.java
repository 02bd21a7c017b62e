/*
 * Holds one shared HandleKind instance, EMPTY, for comparison by identity.
 */
package app.handle;

public final class HandleKinds {
    public static final HandleKind EMPTY = new HandleKind();
}
