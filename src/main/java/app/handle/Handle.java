/*
 * Anything that reports a HandleKind; SimpleHandle forwards its target's kind, while
 * TransformHandle stores one.
 */
package app.handle;

public interface Handle {
    HandleKind getKind();
}
