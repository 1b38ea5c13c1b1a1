/*
 * Finds the data by absolute offsets in a duplicate of the font buffer and returns a slice holding
 * just that data map. The caller's position and limit stay untouched.
 */
package compat;

import java.io.IOException;
import java.nio.ByteBuffer;

// Reads the emoji metadata that an OpenType font keeps in its 'meta' table under the 'Emji' tag.
public final class MetadataReader {
    private static final int META_TAG = 0x6D657461;
    private static final int EMJI_TAG = 0x456D6A69;

    private MetadataReader() {
    }

    public static ByteBuffer read(ByteBuffer font) throws IOException {
        ByteBuffer buffer = font.duplicate();
        // The table count is an unsigned 16-bit value at offset 4. Records start at 12 and are 16
        // bytes each, so three tables sit at 12, 28 and 44, and each record's table offset is at
        // +8.
        int tables = buffer.getShort(4) & 0xFFFF;
        for (int i = 0; i < tables; i++) {
            int record = 12 + 16 * i;
            if (buffer.getInt(record) != META_TAG) {
                continue;
            }
            int meta = buffer.getInt(record + 8);
            // Inside the table, the map count sits at offset 12 and 12-byte maps start at 16. Each
            // map's data offset counts from the table start.
            int maps = buffer.getInt(meta + 12);
            for (int j = 0; j < maps; j++) {
                int map = meta + 16 + 12 * j;
                if (buffer.getInt(map) == EMJI_TAG) {
                    int start = meta + buffer.getInt(map + 4);
                    buffer.limit(start + buffer.getInt(map + 8)).position(start);
                    return buffer.slice();
                }
            }
            // Only the first matching table record is searched; if the tag is not there, reading
            // fails.
            break;
        }
        throw new IOException("Cannot read metadata.");
    }
}
