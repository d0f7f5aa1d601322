/*
 * Reads records by id from two memory-mapped buffers: an index of fixed 6-byte entries gives each
 * record's size and first sector, and the data buffer holds chains of 520-byte sectors, each an
 * 8-byte header plus up to 512 bytes of payload. readRecord walks the chain, checks each sector's
 * header, and copies the payload into a new array. Scratch buffers come from a shared concurrent
 * queue, so each read takes its own buffer.
 */
package render;

import java.nio.MappedByteBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Records are read as 6-byte headers from indexBuffer and chained 520-byte sectors from
 * dataBuffer. Writes always return false.
 */
public final class CachedChunkStore implements ChunkStore {
    /**
     * Each buffer holds one whole sector, header included; the static block seeds two.
     */
    private static final Queue bufferPool = new ConcurrentLinkedQueue();

    static {
        for (int i = 0; i < 2; ++i) {
            bufferPool.offer(new byte[520]);
        }

    }

    private final MappedByteBuffer dataBuffer;
    private final MappedByteBuffer indexBuffer;
    private final int storeId;

    public CachedChunkStore(MappedByteBuffer dataBuffer, MappedByteBuffer indexBuffer, int storeId) {
        this.dataBuffer = dataBuffer;
        this.indexBuffer = indexBuffer;
        this.storeId = storeId;
    }

    @Override
    public final byte[] readBlock(int id) {
        return this.readRecord(id);
    }

    private byte[] readRecord(int id) {
        int size = 0;
        int read = 0;
        int offset = 0;
        int sector = 0;
        byte[] result = null;
        boolean allocated = false;
        // When the pool is empty a fresh buffer is made, and the finally block drops it instead of
        // pooling it, so the pool never holds more than the buffers it was seeded with.
        byte[] buffer = (byte[]) bufferPool.poll();
        boolean fromPool;
        if (buffer != null) {
            fromPool = true;
        } else {
            allocated = true;
            buffer = new byte[520];
            fromPool = false;
        }

        try {
            // 6-byte header: 3 bytes record size, 3 bytes first sector.
            int headerPosition = id * 6;

            // For id 10 the header is index bytes 60 to 65. copyBytes copies all requested bytes
            // or none, so this loop finishes in one pass or returns null.
            for (offset = 0; offset < 6; offset += read) {
                read = copyBytes(headerPosition, this.indexBuffer, buffer, offset, 6 - offset);
                if (read == -1) {
                    return null;
                }
            }

            // Both values are big-endian 24-bit numbers, so they stay below 16777216.
            size = ((buffer[0] & 255) << 16) + ((buffer[1] & 255) << 8) + (buffer[2] & 255);
            sector = ((buffer[3] & 255) << 16) + ((buffer[4] & 255) << 8) + (buffer[5] & 255);
            // Sector 0 means no data. The upper bound is the number of whole 520-byte sectors in
            // dataBuffer.
            if (sector > 0 && (long) sector <= this.dataBuffer.capacity() / 520L) {
                result = new byte[size];
                offset = 0;

                // part counts sectors from 0 and must match each sector's stored part number; a
                // 1000-byte record takes 512 bytes from part 0 and 488 from part 1.
                for (int part = 0; offset < size; ++part) {
                    // A chain that ends with next sector 0 before size bytes are copied yields
                    // null.
                    if (sector == 0) {
                        return null;
                    }

                    int sectorPosition = sector * 520;
                    read = 0;
                    int chunkLength;
                    int chunkRead;
                    // Only the 8-byte header plus the bytes still needed are read, so the last
                    // sector of a 1000-byte record reads 496 bytes.
                    if ((chunkLength = size - offset) > 512) {
                        chunkLength = 512;
                    }

                    for (chunkRead = 0; read < chunkLength + 8; read += chunkRead) {
                        chunkRead = copyBytes(sectorPosition, this.dataBuffer, buffer, read, chunkLength + 8 - read);
                        if (chunkRead == -1) {
                            return null;
                        }
                    }

                    // 8-byte sector header: record id, part number, next sector, file id.
                    int sectorId = ((buffer[0] & 255) << 8) + (buffer[1] & 255);
                    int sectorPart = ((buffer[2] & 255) << 8) + (buffer[3] & 255);
                    sector = ((buffer[4] & 255) << 16) + ((buffer[5] & 255) << 8) + (buffer[6] & 255);
                    int sectorStoreId = buffer[7] & 255;
                    // Any mismatch in record id, part order or store id ends the read with null.
                    if (sectorId != id || sectorPart != part || sectorStoreId != this.storeId) {
                        return null;
                    }

                    // Unlike the first sector, 0 passes here as the end of the chain; the check at
                    // the top of the loop refuses it only if bytes remain.
                    if (sector < 0 || (long) sector > this.dataBuffer.capacity() / 520L) {
                        return null;
                    }

                    for (chunkRead = 0; chunkRead < chunkLength; ++chunkRead) {
                        result[offset++] = buffer[chunkRead + 8];
                    }
                }

                return result;
            }
        } finally {
            if (!allocated || fromPool) {
                bufferPool.offer(buffer);
            }

        }

        // Reached when the first sector is 0 or beyond the data buffer.
        return null;
    }

    /**
     * Uses absolute gets, so the source buffer's position is left unchanged.
     */
    private static int copyBytes(int position, MappedByteBuffer source, byte[] target, int targetOffset, int length) {
        // A read past the buffer's end copies nothing and returns -1, as at the end of a file.
        if ((long) position + length > source.capacity()) {
            return -1;
        }

        for (int i = 0; i < length; ++i) {
            target[i + targetOffset] = source.get(position + i);
        }

        return length;
    }

    @Override
    public final boolean writeBlock(int id, byte[] data, int length) {
        return false;
    }

    @Override
    public final void close() {
    }
}
