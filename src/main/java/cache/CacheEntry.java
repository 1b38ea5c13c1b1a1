/*
 * A Releasable that only records, in a public flag, that release ran.
 */
package cache;

public final class CacheEntry implements camera.Releasable {
    public boolean released;

    @Override
    public void release() {
        released = true;
    }
}
