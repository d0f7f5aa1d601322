/*
 * Every read and write moves the one position cursor, so reading back what was written needs
 * position reset first. Nothing checks bounds beyond the array itself.
 */
package render;

import java.nio.charset.StandardCharsets;

/**
 * Big-endian byte buffer for packets, cache files and definitions. position is where the next read
 * or write happens. Strings end with a newline byte (10).
 */
public final class Buffer {
    public byte[] payload;
    public int position;

    public Buffer(byte[] payload) {
        this.payload = payload;
    }

    public int readUnsignedByte() {
        return payload[position++] & 0xff;
    }

    public byte readByte() {
        return payload[position++];
    }

    public int readOpcode() {
        return readUnsignedByte();
    }

    public int readUnsignedShort() {
        // Position moves first, so the two bytes are read back at position - 2 and position - 1;
        // bytes 0x01 0x02 give 258.
        position += 2;
        return (payload[position - 2] & 0xff) << 8 | payload[position - 1] & 0xff;
    }

    public int readShort() {
        // The cast sign-extends, so 0xFFFF gives -1.
        return (short) readUnsignedShort();
    }

    public int readTriByte() {
        return readUnsignedByte() << 16 | readUnsignedShort();
    }

    public int readInt() {
        return readUnsignedShort() << 16 | readUnsignedShort();
    }

    public long readLong() {
        // The low half is masked to 32 bits so its sign cannot spill into the high half.
        return ((long) readInt() << 32) | (readInt() & 0xffffffffL);
    }

    // One byte below 128, otherwise two bytes less 32768.
    public int readSmart() {
        // Peeks at the first byte, without moving position, to pick the width; bytes 0x80 0x05
        // give 0x8005 - 32768 = 5.
        return (payload[position] & 0xff) < 128 ? readUnsignedByte() : readUnsignedShort() - 32768;
    }

    public byte[] readBytes() {
        int start = position;
        // Consumes the newline too; with no newline the scan runs off the array and throws.
        while (payload[position++] != 10) {
        }
        byte[] bytes = new byte[position - start - 1];
        System.arraycopy(payload, start, bytes, 0, bytes.length);
        return bytes;
    }

    public String readString() {
        return new String(readBytes(), StandardCharsets.ISO_8859_1);
    }

    public void writeOpcode(int opcode) {
        writeByte(opcode);
    }

    public void writeByte(int value) {
        payload[position++] = (byte) value;
    }

    public void writeShort(int value) {
        writeByte(value >> 8);
        writeByte(value);
    }

    public void writeInt(int value) {
        writeShort(value >> 16);
        writeShort(value);
    }

    public void writeLong(long value) {
        writeInt((int) (value >> 32));
        writeInt((int) value);
    }

    public void writeString(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        // The payload array is fixed in size, so a string longer than the space left throws here.
        System.arraycopy(bytes, 0, payload, position, bytes.length);
        position += bytes.length;
        writeByte(10);
    }

    // Fills the two-byte length placeholder that precedes the last size bytes written.
    public void writeSizeShort(int size) {
        // After writeShort(0) and five payload bytes, size 5 writes 0 and 5 into the placeholder.
        payload[position - size - 2] = (byte) (size >> 8);
        payload[position - size - 1] = (byte) size;
    }
}
