package render;

/**
 * A node that an LruCache can hold under its key.
 */
public class CacheNode extends Node {
    long key;
}
