/*
 * Receives either the loaded EmojiMetadata or the error that stopped loading.
 */
package compat;

import shared.EmojiMetadata;

public interface MetadataCallback {
    void onLoaded(EmojiMetadata metadata);

    void onFailed(Throwable error);
}
