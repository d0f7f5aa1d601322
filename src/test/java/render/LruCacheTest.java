/*
 * Checks LruCache with a capacity of two: which entry a third put evicts, and what happens when a
 * put reuses a key.
 */
package render;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class LruCacheTest {

    @Test
    void dropsTheLeastRecentlyUsedWhenFull() {
        LruCache cache = new LruCache(2);
        CacheNode a = new CacheNode();
        CacheNode b = new CacheNode();
        CacheNode c = new CacheNode();
        cache.put(a, 1L);
        cache.put(b, 2L);
        // Reading key 1 makes a the most recently used, so the next put evicts b instead.
        assertSame(a, cache.get(1L));
        cache.put(c, 3L);

        assertNull(cache.get(2L));
        assertSame(a, cache.get(1L));
        assertSame(c, cache.get(3L));
    }

    @Test
    void aNewValueReplacesTheOldUnderTheSameKey() {
        LruCache cache = new LruCache(2);
        CacheNode a = new CacheNode();
        CacheNode b = new CacheNode();
        CacheNode c = new CacheNode();
        cache.put(a, 1L);
        // Reusing key 1 replaces a, so c fits without evicting anything.
        cache.put(b, 1L);
        cache.put(c, 2L);

        assertSame(b, cache.get(1L));
        assertSame(c, cache.get(2L));
    }
}
