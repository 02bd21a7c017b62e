package app.handle.impl;

import app.handle.Handle;
import app.handle.HandleKind;
import app.transform.Transform;

/**
 * A handle onto a target of no kind of its own.
 */
public final class SimpleHandle implements Handle {
    public final Handle target;
    public final Handle source;
    public final Transform transform;

    public SimpleHandle(Handle target, Handle source, Transform transform) {
        this.target = target;
        this.source = source;
        this.transform = transform;
    }

    @Override
    public final HandleKind getKind() {
        return this.target.getKind();
    }
}
