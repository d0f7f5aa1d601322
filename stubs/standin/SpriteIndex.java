/*
 * Stand-in: part of the stand-in cache generator (the game's own data is not here). Writes sprite
 * groups and fonts in the shared index format that render.Sprite, render.IndexedSprite and
 * render.BitmapFont read.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Collects the groups of one archive into its shared "index.dat". A group's record there is: u16
 * full width, u16 full height, u8 palette size n, (n - 1) RGB tri-bytes (slot 0 is transparent),
 * then per frame u8 x offset, u8 y offset, u16 width, u16 height, u8 layout (0 = rows). Its
 * "<name>.dat" holds the u16 offset of that record, then each frame's palette indices.
 */
final class SpriteIndex {
    /** One frame: palette indices, row by row. */
    record Frame(int offsetX, int offsetY, int width, int height, byte[] pixels) {
    }

    private final ArchiveWriter archive;
    private final ByteArrayOutputStream index = new ByteArrayOutputStream();

    SpriteIndex(ArchiveWriter archive) {
        this.archive = archive;
    }

    // A frame filled with palette slot 1, so the placeholder shows as one flat colour.
    static Frame blank(int width, int height) {
        byte[] pixels = new byte[width * height];
        Arrays.fill(pixels, (byte) 1);
        return new Frame(0, 0, width, height, pixels);
    }

    void add(String name, int fullWidth, int fullHeight, int[] colours, List<Frame> frames) {
        // The readers seek to this offset through an unsigned short.
        if (index.size() > 0xffff) {
            throw new IllegalStateException("index.dat past 64 KiB at " + name);
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        writeShort(data, index.size());
        writeShort(index, fullWidth);
        writeShort(index, fullHeight);
        index.write(colours.length + 1);
        for (int colour : colours) {
            index.write(colour >> 16);
            writeShort(index, colour);
        }
        for (Frame frame : frames) {
            index.write(frame.offsetX());
            index.write(frame.offsetY());
            writeShort(index, frame.width());
            writeShort(index, frame.height());
            index.write(0);
            data.writeBytes(frame.pixels());
        }
        archive.put(name + ".dat", data.toByteArray());
    }

    void finish() {
        archive.put("index.dat", index.toByteArray());
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value >> 8);
        out.write(value);
    }
}
