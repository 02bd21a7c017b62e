/*
 * Has no state and no equals override, so kinds compare only by identity.
 */
package app.handle;

public final class HandleKind {
}
