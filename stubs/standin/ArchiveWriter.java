/*
 * Stand-in: part of the stand-in cache generator (the game's own data is not here). Packs named
 * entries into the archive format that render.Archive reads.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;

/**
 * Builds one archive: a 6-byte header (unpacked and packed length, 3 bytes each), then a u16
 * entry count, 10-byte records (name hash, size, packed size) and the entry bytes.
 */
public final class ArchiveWriter {
    private final Map<String, byte[]> entries = new LinkedHashMap<>();

    public ArchiveWriter put(String name, byte[] data) {
        entries.put(name, data);
        return this;
    }

    /**
     * The whole body is bzip2-packed once. Archive takes equal lengths in the header to mean
     * "each entry packed on its own", so when the packed body happens to be exactly as long as
     * the plain one, the entries are packed one by one instead.
     */
    public byte[] pack() {
        byte[] body = body(false);
        byte[] packed = bzip2(body);
        if (packed.length == body.length) {
            body = body(true);
            return withHeader(body.length, body.length, body);
        }
        return withHeader(body.length, packed.length, packed);
    }

    private byte[] body(boolean packEach) {
        ByteArrayOutputStream table = new ByteArrayOutputStream();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        writeShort(table, entries.size());
        for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
            byte[] plain = entry.getValue();
            byte[] stored = packEach ? bzip2(plain) : plain;
            writeInt(table, hash(entry.getKey()));
            writeTriByte(table, plain.length);
            writeTriByte(table, stored.length);
            data.writeBytes(stored);
        }
        table.writeBytes(data.toByteArray());
        return table.toByteArray();
    }

    private static byte[] withHeader(int length, int packedLength, byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeTriByte(out, length);
        writeTriByte(out, packedLength);
        out.writeBytes(body);
        return out.toByteArray();
    }

    // The same name hash as Archive.readFile.
    static int hash(String name) {
        int hash = 0;
        String upper = name.toUpperCase(Locale.ENGLISH);
        for (int i = 0; i < upper.length(); i++) {
            hash = hash * 61 + upper.charAt(i) - 32;
        }
        return hash;
    }

    // bzip2 without its 4-byte "BZh?" header, which Decompressor puts back.
    static byte[] bzip2(byte[] data) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (BZip2CompressorOutputStream out = new BZip2CompressorOutputStream(bytes, 1)) {
            out.write(data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        byte[] packed = bytes.toByteArray();
        return Arrays.copyOfRange(packed, 4, packed.length);
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value >> 8);
        out.write(value);
    }

    private static void writeTriByte(ByteArrayOutputStream out, int value) {
        out.write(value >> 16);
        writeShort(out, value);
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        writeShort(out, value >> 16);
        writeShort(out, value);
    }
}
