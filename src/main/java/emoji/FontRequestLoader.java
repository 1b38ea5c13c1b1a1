/*
 * Fetches fonts for a FontRequest through FontsContract and reports the first returned font's
 * result code and Uri. The callback sits beside a lock so that cleanup can drop it under that
 * lock.
 */
package emoji;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.FontRequest;
import android.provider.FontsContract;

import compat.MetadataCallback;
import fonts.FontInfo;

public final class FontRequestLoader {
    public final Object lock = new Object();
    public MetadataCallback callback;
    public final Context context;
    public final FontRequest request;

    public FontRequestLoader(Context context, FontRequest request, MetadataCallback callback) {
        this.context = context;
        this.request = request;
        this.callback = callback;
    }

    public FontInfo fetchFont() throws PackageManager.NameNotFoundException {
        FontsContract.FontFamilyResult result = FontsContract.fetchFonts(context, null, request);
        // A failed fetch returns its status code with a null Uri instead of throwing.
        if (result.getStatusCode() != FontsContract.FontFamilyResult.STATUS_OK) {
            return new FontInfo(result.getStatusCode(), null);
        }
        FontsContract.FontInfo[] fonts = result.getFonts();
        if (fonts.length == 0) {
            throw new RuntimeException("fetchFonts failed (empty result)");
        }
        // Only the first font counts; later ones are ignored.
        return new FontInfo(fonts[0].getResultCode(), fonts[0].getUri());
    }

    public void cleanup() {
        synchronized (lock) {
            callback = null;
        }
    }
}
