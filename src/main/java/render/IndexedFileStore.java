/*
 * Stores numbered files in two random-access files: an index giving each file's size and first
 * sector, and a data file of fixed sectors linked by next-sector numbers. readBlock follows the
 * chain and checks every sector header against file id, chunk number and store id. writeBlock
 * first rewrites along the existing chain and, if that fails, writes the whole file again onto
 * sectors added at the end. Both run under a lock on the data file and share one 520-byte buffer.
 */
package render;

import java.io.IOException;
import java.io.RandomAccessFile;

// Index entries are 6 bytes (size, first sector); data sectors are 520 bytes: an 8-byte header and 512 bytes of data
public final class IndexedFileStore implements ChunkStore {
    /**
     * storeId is written into the last header byte of each sector and checked on read; only its
     * low 8 bits are stored.
     */
    public IndexedFileStore(RandomAccessFile dataFile, RandomAccessFile indexFile, int storeId) {
        this.storeId = storeId;
        this.dataFile = dataFile;
        this.indexFile = indexFile;
    }

    @Override
    public final byte[] readBlock(int fileId) {
        // Locks the data file object rather than this store, so stores sharing one data file are
        // serialised too; the shared buffer depends on this.
        synchronized(this.dataFile) {
            try {
                // The entry for file n starts at byte 6*n of the index; a short read returns null.
                seek(this.indexFile, 6 * fileId);

                int read;
                for (int offset = 0; offset < 6; offset += read) {
                    if ((read = this.indexFile.read(this.buffer, offset, 6 - offset)) == -1) {
                        return null;
                    }
                }

                // Size and sector number are 24-bit big-endian values.
                int size = ((this.buffer[0] & 255) << 16) + ((this.buffer[1] & 255) << 8) + (this.buffer[2] & 255);
                int sector;
                // Sector 0 never holds data, and the first sector must lie within the data file.
                if ((sector = ((this.buffer[3] & 255) << 16) + ((this.buffer[4] & 255) << 8) + (this.buffer[5] & 255)) > 0 && (long) sector <= this.dataFile.length() / 520L) {
                    byte[] data = new byte[size];
                    int position = 0;

                    // Example: a size of 1200 reads 512, 512 and 176 bytes from three sectors,
                    // chunk numbers 0 to 2.
                    for (int chunk = 0; position < size; ++chunk) {
                        // A next sector of 0 ends a chain; reaching it before size bytes are read
                        // means the file is cut short.
                        if (sector == 0) {
                            return null;
                        }

                        seek(this.dataFile, sector * 520);
                        int offset = 0;
                        int length;
                        if ((length = size - position) > 512) {
                            length = 512;
                        }

                        while (offset < length + 8) {
                            if ((read = this.dataFile.read(this.buffer, offset, length + 8 - offset)) == -1) {
                                return null;
                            }

                            offset += read;
                        }

                        // Each header must name this file in 16 bits, this chunk and this store;
                        // any mismatch means the sector belongs elsewhere, and null is returned.
                        int headerFileId = ((this.buffer[0] & 255) << 8) + (this.buffer[1] & 255);
                        int headerChunk = ((this.buffer[2] & 255) << 8) + (this.buffer[3] & 255);
                        int nextSector = ((this.buffer[4] & 255) << 16) + ((this.buffer[5] & 255) << 8) + (this.buffer[6] & 255);
                        int headerStoreId = this.buffer[7] & 255;
                        if (headerFileId != fileId || headerChunk != chunk || headerStoreId != this.storeId) {
                            return null;
                        }

                        if (nextSector < 0 || (long) nextSector > this.dataFile.length() / 520L) {
                            return null;
                        }

                        for (int i = 0; i < length; ++i) {
                            data[position++] = this.buffer[i + 8];
                        }

                        sector = nextSector;
                    }

                    return data;
                } else {
                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    @Override
    public final boolean writeBlock(int fileId, byte[] data, int length) {
        synchronized(this.dataFile) {
            // Tries in place first; if the existing chain is absent or inconsistent, everything is
            // written again on new sectors.
            boolean written = this.write(true, fileId, length, data);
            return written ? written : this.write(false, fileId, length, data);
        }
    }

    /**
     * With overwrite, reuses the sectors of the current chain while its headers match and extends
     * at the end of the file once it runs out; without it, starts at the first sector past the
     * end. Returns false when the index entry or a reused header does not match, so writeBlock can
     * fall back.
     */
    private boolean write(boolean overwrite, int fileId, int length, byte[] data) {
        try {
            int sector;
            if (overwrite) {
                seek(this.indexFile, 6 * fileId);

                int read;
                for (int offset = 0; offset < 6; offset += read) {
                    if ((read = this.indexFile.read(this.buffer, offset, 6 - offset)) == -1) {
                        return false;
                    }
                }

                if ((sector = ((this.buffer[3] & 255) << 16) + ((this.buffer[4] & 255) << 8) + (this.buffer[5] & 255)) <= 0 || (long) sector > this.dataFile.length() / 520L) {
                    return false;
                }
            } else {
                // First free sector is the data length rounded up to whole sectors, never 0; for
                // example 1041 bytes gives (1041+519)/520 = 3.
                if ((sector = (int) ((this.dataFile.length() + 519L) / 520L)) == 0) {
                    ++sector;
                }
            }

            this.buffer[0] = (byte) (length >> 16);
            this.buffer[1] = (byte) (length >> 8);
            this.buffer[2] = (byte) length;
            this.buffer[3] = (byte) (sector >> 16);
            this.buffer[4] = (byte) (sector >> 8);
            this.buffer[5] = (byte) sector;
            // The index entry is written before any sector.
            seek(this.indexFile, 6 * fileId);
            this.indexFile.write(this.buffer, 0, 6);
            int position = 0;
            int chunk = 0;

            while (position < length) {
                int nextSector = 0;
                if (overwrite) {
                    seek(this.dataFile, sector * 520);
                    int offset;
                    int read;

                    for (offset = 0; offset < 8 && (read = this.dataFile.read(this.buffer, offset, 8 - offset)) != -1; offset += read) {
                    }

                    // A sector read short at the end of the file leaves nextSector at 0, which
                    // switches to appending.
                    if (offset == 8) {
                        int headerFileId = ((this.buffer[0] & 255) << 8) + (this.buffer[1] & 255);
                        int headerChunk = ((this.buffer[2] & 255) << 8) + (this.buffer[3] & 255);
                        nextSector = ((this.buffer[4] & 255) << 16) + ((this.buffer[5] & 255) << 8) + (this.buffer[6] & 255);
                        int headerStoreId = this.buffer[7] & 255;
                        if (headerFileId != fileId || headerChunk != chunk || headerStoreId != this.storeId) {
                            return false;
                        }

                        if (nextSector < 0 || (long) nextSector > this.dataFile.length() / 520L) {
                            return false;
                        }
                    }
                }

                // Once the old chain ends, every further chunk goes to new sectors at the end of
                // the file.
                if (nextSector == 0) {
                    overwrite = false;
                    if ((nextSector = (int) ((this.dataFile.length() + 519L) / 520L)) == 0) {
                        ++nextSector;
                    }

                    // The current sector may be the end sector not yet written, so the file length
                    // does not cover it; the bump stops the next chunk landing on it. Example:
                    // 1040-byte file, current sector 2, computed next 2, becomes 3.
                    if (nextSector == sector) {
                        ++nextSector;
                    }
                }

                // The last chunk stores 0 as its next sector, ending the chain.
                if (length - position <= 512) {
                    nextSector = 0;
                }

                this.buffer[0] = (byte) (fileId >> 8);
                this.buffer[1] = (byte) fileId;
                this.buffer[2] = (byte) (chunk >> 8);
                this.buffer[3] = (byte) chunk;
                this.buffer[4] = (byte) (nextSector >> 16);
                this.buffer[5] = (byte) (nextSector >> 8);
                this.buffer[6] = (byte) nextSector;
                this.buffer[7] = (byte) this.storeId;
                seek(this.dataFile, sector * 520);
                this.dataFile.write(this.buffer, 0, 8);
                int chunkLength = length - position;
                if (chunkLength > 512) {
                    chunkLength = 512;
                }

                this.dataFile.write(data, position, chunkLength);
                position += chunkLength;
                sector = nextSector;
                ++chunk;
            }

            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Seek errors are printed and not passed to the caller.
     */
    private static void seek(RandomAccessFile file, int position) {
        try {
            file.seek((long) position);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing; neither RandomAccessFile is closed by this store.
     */
    @Override
    public final void close() {
    }

    /**
     * Holds a 6-byte index entry or a full 520-byte sector; shared by every call, so it is only
     * used under the data file lock.
     */
    private final byte[] buffer = new byte[520];
    private final RandomAccessFile dataFile;
    private final RandomAccessFile indexFile;
    private final int storeId;
}
