/*
 * A cache node that holds a byte array with its length and index, and starts out marked dirty.
 */
package render;

public final class CacheBuffer extends CacheNode {
   int length;
   int index;
   byte[] data;
   boolean dirty = true;
}
