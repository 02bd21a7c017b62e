package app.core;

import java.util.List;

/**
 * Where the emoji font comes from: the provider's authority and package, and its certificates.
 */
public final class EmojiConfig {
    public final String authority;
    public final String packageName;
    public final List<List<byte[]>> certificates;

    public EmojiConfig(String authority, String packageName, List<List<byte[]>> certificates) {
        this.authority = authority;
        this.packageName = packageName;
        this.certificates = certificates;
    }
}
