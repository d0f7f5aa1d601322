/*
 * Storage of byte blocks by integer id, closable; writes return a boolean.
 */
package render;

public interface ChunkStore extends AutoCloseable {
    byte[] readBlock(int id);

    boolean writeBlock(int id, byte[] data, int length);
}
