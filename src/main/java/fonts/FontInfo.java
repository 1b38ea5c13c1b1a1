/*
 * Pairs a font result code with its Uri; FontRequestLoader leaves the Uri null on failure.
 */
package fonts;

import android.net.Uri;

public final class FontInfo {
    public final int resultCode;
    public final Uri uri;

    public FontInfo(int resultCode, Uri uri) {
        this.resultCode = resultCode;
        this.uri = uri;
    }
}
