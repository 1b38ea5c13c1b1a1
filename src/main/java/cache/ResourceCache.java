/*
 * Maps CacheKey to CacheEntry beside a public lock object; release forwards to the entry, which
 * sets its released flag.
 */
package cache;

import java.util.HashMap;
import java.util.Map;

public final class ResourceCache {
    public final Object lock = new Object();
    public final Map<CacheKey, CacheEntry> entries = new HashMap<>();

    public void release(CacheEntry entry) {
        entry.release();
    }
}
