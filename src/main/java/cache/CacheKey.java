/*
 * A record keyed by name, so equal names give equal keys and hash codes.
 */
package cache;

public record CacheKey(String name) {
}
