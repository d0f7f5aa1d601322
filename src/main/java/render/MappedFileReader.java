/*
 * Maps a whole file read-only into memory and serves the ByteReader calls from that buffer, whose
 * position is the read position. The constructor opens a channel, refuses files over
 * Integer.MAX_VALUE bytes, maps the full length and keeps the channel for close.
 */
package render;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * File reader backed by a read-only memory mapping.
 */
public final class MappedFileReader implements AutoCloseable, ByteReader {

    private final AutoCloseable channel;
    private final ByteBuffer buffer;

    public MappedFileReader(final File file) {
        FileChannel ch = null;
        try {
            ch = FileChannel.open(file.toPath());
            final long fileSize = ch.size();
            // A ByteBuffer is indexed by int, so a larger file cannot be mapped in one piece; the
            // check also makes the int cast below exact.
            if (fileSize > Integer.MAX_VALUE) {
                ch.close();
                throw new IOException("Too large file: " + fileSize);
            }
            size = (int)fileSize;
            buffer = ch.map(FileChannel.MapMode.READ_ONLY, 0L, size);
            channel = ch;
        }
        catch (final Throwable thrown) {
            // The constructor declares no exceptions, so an IOException or anything else thrown
            // here leaves it unchecked through sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    /** {@inheritDoc} */
    @Override
    public final int position() {
        return buffer.position();
    }

    /** {@inheritDoc} */
    @Override
    public final void seek(int offset) {
        buffer.position(offset);
    }

    /** {@inheritDoc} */
    @Override
    public final int readByte() {
        return buffer.get() & 0xFF;
    }

    /** {@inheritDoc} */
    @Override
    public final int readShort() {
        // Big-endian: bytes 0x12 then 0x34 give 0x1234, which is 4660; masking each byte keeps the
        // result within 0–65535.
        final int hi = buffer.get() & 0xFF;
        final int lo = buffer.get() & 0xFF;
        return (hi << 8) + lo;
    }

    @Override
    public final void close() {
        if (channel != null) {
            try {
                channel.close();
            }
            catch (final Exception e) {}
        }
    }

    /** Rethrows any throwable, checked or not, without declaring it. */
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    private final int size;
}
