package render;

/**
 * Reads two leading 16-bit values from a source and remembers where they end.
 */
public final class Header {

    public final int recordSize;
    /** Byte offset right after the header values. */
    public final int dataOffset;
    public final int numRecords;
    /** The reader this header was parsed from. */
    public final ByteReader reader;

    /**
     * Reads the header from {@code reader} and caches the parsed fields.
     */
    public Header(ByteReader reader) {
        this.reader = reader;
        // Always parses from offset 0 and leaves the reader at dataOffset, which is 4.
        this.reader.seek(0);
        // Count precedes size; both are unsigned, 0 to 65535.
        this.numRecords = reader.readShort();
        this.recordSize = reader.readShort();
        this.dataOffset = reader.position();
    }
}
