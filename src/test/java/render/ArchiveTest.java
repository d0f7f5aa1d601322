/*
 * Builds archives byte by byte and checks that Archive finds entries by name in two layouts. In
 * the first, the table and the data are packed together as one bzip2 stream; in the second, each
 * entry's data is packed on its own. The helpers write the header, the two-entry table and
 * headerless bzip2 data, and each test splices these together.
 */
package render;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.junit.jupiter.api.Test;

class ArchiveTest {
    private static final byte[] FLO = "floor data".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] IDX = "index".getBytes(StandardCharsets.US_ASCII);

    // bzip2 without its 4-byte "BZh?" header, as the cache stores it.
    private static byte[] pack(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream through try-with-resources flushes the final block before the bytes
        // are taken.
        try (BZip2CompressorOutputStream out = new BZip2CompressorOutputStream(bytes, 1)) {
            out.write(data);
        }
        byte[] packed = bytes.toByteArray();
        return Arrays.copyOfRange(packed, 4, packed.length);
    }

    private static int hash(String name) {
        int hash = 0;
        for (char c : name.toUpperCase().toCharArray()) {
            // Names are upper-cased first, so lookups ignore case, as the INDEX.DAT read shows; on
            // long names the int simply wraps.
            hash = hash * 61 + c - 32;
        }
        return hash;
    }

    private static Buffer header(int length, int packedLength) {
        // Six header bytes hold the unpacked and packed lengths, each written as a high byte plus
        // a short (24 bits); the buffer's extra length leaves room for the body.
        Buffer buffer = new Buffer(new byte[length + 6]);
        buffer.writeByte(length >> 16);
        buffer.writeShort(length);
        buffer.writeByte(packedLength >> 16);
        buffer.writeShort(packedLength);
        return buffer;
    }

    private static Buffer table(Buffer buffer, byte[][] sizes) {
        // The entry count comes first, then ten bytes per entry: the name hash, the 24-bit
        // unpacked size taken from sizes[i], and the 24-bit stored size taken from sizes[i + 2].
        buffer.writeShort(2);
        String[] names = {"flo.dat", "index.dat"};
        for (int i = 0; i < 2; i++) {
            buffer.writeInt(hash(names[i]));
            buffer.writeByte(sizes[i].length >> 16);
            buffer.writeShort(sizes[i].length);
            buffer.writeByte(sizes[i + 2].length >> 16);
            buffer.writeShort(sizes[i + 2].length);
        }
        return buffer;
    }

    @Test
    void readsEntriesOfAWhollyPackedArchive() throws IOException {
        // The stored sizes equal the plain sizes because the entries inside the packed body are
        // plain; the 64-byte buffer is then trimmed to the table plus the data.
        Buffer body = table(new Buffer(new byte[64]), new byte[][] {FLO, IDX, FLO, IDX});
        body.payload = Arrays.copyOf(body.payload, body.position + FLO.length + IDX.length);
        System.arraycopy(FLO, 0, body.payload, body.position, FLO.length);
        System.arraycopy(IDX, 0, body.payload, body.position + FLO.length, IDX.length);
        byte[] packed = pack(body.payload);

        // The two header lengths differ, one for the plain body and one for the packed body, which
        // is the wholly packed case.
        Buffer raw = header(body.payload.length, packed.length);
        raw.payload = Arrays.copyOf(raw.payload, 6 + packed.length);
        System.arraycopy(packed, 0, raw.payload, 6, packed.length);

        Archive archive = new Archive(raw.payload);
        assertArrayEquals(FLO, archive.readFile("flo.dat"));
        assertArrayEquals(IDX, archive.readFile("INDEX.DAT"));
        assertNull(archive.readFile("loc.dat"));
    }

    @Test
    void unpacksEachEntryOfAnArchivePackedPerEntry() throws IOException {
        byte[] flo = pack(FLO);
        byte[] idx = pack(IDX);
        // This is two bytes of count, twenty of table, then both packed entries; giving both
        // header lengths the same value is what the test uses for per-entry packing.
        int length = 2 + 20 + flo.length + idx.length;
        Buffer raw = table(header(length, length), new byte[][] {FLO, IDX, flo, idx});
        System.arraycopy(flo, 0, raw.payload, raw.position, flo.length);
        System.arraycopy(idx, 0, raw.payload, raw.position + flo.length, idx.length);

        Archive archive = new Archive(raw.payload);
        assertArrayEquals(FLO, archive.readFile("flo.dat"));
        assertArrayEquals(IDX, archive.readFile("index.dat"));
    }
}
