/*
 * A store with no data: every read throws a NullPointerException, as throwing null does, and every
 * write returns false.
 */
package render;

public final class NullChunkStore implements ChunkStore {
    @Override
    public final byte[] readBlock(int id) {
        throw null;
    }

    @Override
    public final boolean writeBlock(int id, byte[] data, int length) {
        return false;
    }

    @Override
    public final void close() {
    }
}
