/*
 * Pairs an Android context with an EmojiConfig; both fields are fixed at construction.
 */
package app.emoji;

import android.content.Context;

import app.core.EmojiConfig;

public final class EmojiProviderImpl {
    public final Context context;
    public final EmojiConfig config;

    public EmojiProviderImpl(Context context, EmojiConfig config) {
        this.context = context;
        this.config = config;
    }
}
