/*
 * Round-trip tests for Buffer. Each test writes values through one Buffer's cursor, wraps the same
 * payload array in a new Buffer and reads the values back in the same order. The reads check both
 * the values and how many bytes each one takes. Also covered are three-byte reads, one- and
 * two-byte smarts, newline-ended byte strings and patching a two-byte size slot once the body is
 * written.
 */
package render;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BufferTest {

    @Test
    void valuesWrittenReadBackInOrder() {
        Buffer out = new Buffer(new byte[64]);
        out.writeOpcode(190);
        out.writeByte(-2);
        out.writeShort(-1234);
        out.writeInt(0x89abcdef);
        out.writeLong(-5_000_000_000L);
        out.writeString("Abyssal whip");
        // 40000 does not fit a signed short, so it is read back with readUnsignedShort; readShort,
        // which returned -1234 above, would give 40000 - 65536 = -25536.
        out.writeShort(40000);

        Buffer in = new Buffer(out.payload);
        assertEquals(190, in.readOpcode());
        assertEquals(-2, in.readByte());
        assertEquals(-1234, in.readShort());
        assertEquals(0x89abcdef, in.readInt());
        assertEquals(-5_000_000_000L, in.readLong());
        assertEquals("Abyssal whip", in.readString());
        assertEquals(40000, in.readUnsignedShort());
        // Equal cursors show that each read took exactly as many bytes as its matching write
        // produced.
        assertEquals(out.position, in.position);
    }

    @Test
    void triBytesSmartsAndByteStrings() {
        Buffer in = new Buffer(new byte[] {1, 2, 3, 0x7f, (byte) 0x80, 0x05, 'h', 'i', 10});
        // Three bytes, high byte first: 1, 2, 3 give 0x010203.
        assertEquals(0x010203, in.readTriByte());
        // 0x7f is below 128, so it is a one-byte smart of 127.
        assertEquals(127, in.readSmart());
        // 0x80 has its high bit set, so 0x80 0x05 is read as two bytes: 0x8005 - 0x8000 = 5.
        assertEquals(5, in.readSmart());
        // readBytes stops at the newline (10) and leaves it out.
        assertArrayEquals(new byte[] {'h', 'i'}, in.readBytes());
    }

    @Test
    void sizeShortPatchesThePlaceholderBeforeThePayload() {
        Buffer out = new Buffer(new byte[16]);
        out.writeOpcode(126);
        out.writeShort(0);
        int start = out.position;
        out.writeInt(7);
        out.writeByte(1);
        // position - start counts only the body after the placeholder, a 4-byte int plus 1 byte =
        // 5, and writeSizeShort stores that in the two bytes the reader sees before the int.
        out.writeSizeShort(out.position - start);

        Buffer in = new Buffer(out.payload);
        in.readOpcode();
        assertEquals(5, in.readUnsignedShort());
        assertEquals(7, in.readInt());
    }
}
