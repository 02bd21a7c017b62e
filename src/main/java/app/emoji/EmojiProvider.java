/*
 * Wraps one EmojiProviderImpl, which is set once at construction.
 */
package app.emoji;

public final class EmojiProvider {
    public final EmojiProviderImpl impl;

    public EmojiProvider(EmojiProviderImpl impl) {
        this.impl = impl;
    }
}
