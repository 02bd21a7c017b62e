package app.core;

import app.handle.Handle;
import app.handle.impl.TransformHandle;
import app.transform.Transform;

/**
 * A transform that builds its own handle, of the target's kind.
 */
public final class EmojiTransform extends Transform {
    public final Handle create(Handle source, Handle target) {
        return new TransformHandle(target, target.getKind(), this, source);
    }
}
