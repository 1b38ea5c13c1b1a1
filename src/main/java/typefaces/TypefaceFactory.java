/*
 * Builds a Typeface from the first font whose result code is 0 by copying its content into a
 * temporary cache file. It returns null when no font qualifies or the attempt fails.
 */
package typefaces;

import android.content.Context;
import android.graphics.Typeface;

import fonts.FontInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class TypefaceFactory {
    public static final TypefaceFactory impl = new TypefaceFactory();

    public Typeface createFromFontInfo(Context context, FontInfo[] fonts, int style) {
        for (FontInfo font : fonts) {
            if (font.resultCode != 0) {
                continue;
            }
            File file = null;
            try (InputStream in = context.getContentResolver().openInputStream(font.uri)) {
                file = File.createTempFile("font", null, context.getCacheDir());
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                return Typeface.createFromFile(file);
            } catch (IOException | RuntimeException e) {
                // A failure returns null at once; later fonts in the array are not tried.
                return null;
            } finally {
                // finally runs after the Typeface is built, so the temporary file is removed after
                // success and failure alike.
                if (file != null) {
                    file.delete();
                }
            }
        }
        return null;
    }
}
