package render;

/**
 * Sequential byte source with a movable read position.
 */
public interface ByteReader {

    /** Returns the next unsigned 16-bit value (two big-endian bytes). */
    public abstract int readShort();

    /** Returns the next unsigned byte (0–255). */
    public abstract int readByte();

    /** Sets the absolute byte offset of the next read. */
    public abstract void seek(int offset);

    /** Current byte offset from the start of the source. */
    public abstract int position();
}
