package app.handle.impl;

import app.handle.Handle;
import app.handle.HandleKind;
import app.transform.Transform;

/**
 * A handle that keeps its target's kind and applies a transform to the source.
 */
public final class TransformHandle implements Handle {
    public final Handle target;
    public final HandleKind kind;
    public final Transform transform;
    public final Handle source;

    public TransformHandle(Handle target, HandleKind kind, Transform transform, Handle source) {
        this.target = target;
        this.kind = kind;
        this.transform = transform;
        this.source = source;
    }

    @Override
    public final HandleKind getKind() {
        return this.kind;
    }
}
