package render;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds up to capacity nodes by key. A get or put makes the node the newest, and a put beyond the
 * capacity drops the oldest.
 */
public final class LruCache {
    private final int capacity;
    private final Map<Long, CacheNode> table = new HashMap<>();
    private final NodeRing order = new NodeRing();

    public LruCache(int capacity) {
        this.capacity = capacity;
    }

    public CacheNode get(long key) {
        CacheNode node = table.get(key);
        if (node != null) {
            order.pushBack(node);
        }
        return node;
    }

    public void put(CacheNode node, long key) {
        CacheNode old = table.remove(key);
        if (old != null) {
            old.unlink();
        }
        if (table.size() >= capacity) {
            table.remove(((CacheNode) order.popFirst()).key);
        }
        node.key = key;
        table.put(key, node);
        order.pushBack(node);
    }
}
