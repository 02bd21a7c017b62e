package app.reflect;

import java.lang.reflect.Method;

public final class ReflectionCache {
    // Throwable#addSuppressed, or null where the runtime lacks it.
    public static final Method addSuppressedMethod = find();

    private static Method find() {
        try {
            return Throwable.class.getMethod("addSuppressed", Throwable.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
