/*
 * Stand-in: the stand-in cache generator. The game's data belongs to the game server's operator
 * and is not here, so this writes a small cache in the formats that the client's own readers
 * parse (the readers are the specification).
 *
 * Layout (main_file_cache.dat plus one main_file_cache.idx<n> per store, written through
 * render.IndexedFileStore):
 *   store 0, the archives (render.Archive, bzip2-packed):
 *     1 title     "p11_full", "p12_full", "b12_full", "q8_full" fonts + "index.dat"  (BitmapFont)
 *     2 config    "item.dat" (ItemDefinition), "npc.dat"/"npc.idx" (NpcDefinition, each drawn
 *                 with the figure model), "loc.dat"/"loc.idx" (ObjectDefinition, the tree and
 *                 the box models), "flo.dat" (FloorOverlay), "idk.dat" (FloorTable) with one
 *                 body kit (the figure), and no entries yet in "seq.dat" (ActorRegistry),
 *                 "spotanim.dat" (FrameDef), "varbit.dat" (LocationDef); "colours.dat" (Tables)
 *                 with one colour per choice
 *     3 interface "data" (Widget): the interfaces the client does not build (InterfaceData)
 *     4 media     sprite groups + "index.dat" (Sprite; names and frame counts in MEDIA)
 *     5 textures  "0".."60" + "index.dat" (IndexedSprite through TextureCache)
 *   store t.code + 1: model and animation data of AssetType t, raw bytes (render.Model);
 *     store 1 holds the OLDSCHOOL_MODELS 0 box, 1 tree, 2 figure (its head labelled 1); store 6
 *     the OLDSCHOOL_ANIMATIONS frames 0 and 1 of sequence 0 in "seq.dat", which nods that head
 *   store 4 and 5: the terrain and the objects of each 64 x 64 map square (render.MapRegion), by
 *     square id x << 8 | y: one flat square of grass, 50 << 8 | 50 (absolute tiles 3200..3263
 *     both ways), with a path, trees, rocks and a bank booth
 * Next to the stores: version_<v>.dat, the marker CacheUpdate looks for (empty; only its
 * existence is checked).
 */
package standin;

import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import render.IndexedFileStore;

public final class CacheGenerator {
    static final int TITLE = 1;
    static final int CONFIG = 2;
    static final int INTERFACE = 3;
    static final int MEDIA = 4;
    static final int TEXTURES = 5;
    static final int MODEL_STORE = 1;
    static final int ANIMATION_STORE = 6;
    static final int TERRAIN_STORE = 4;
    static final int OBJECT_STORE = 5;
    static final int BOX = 0;
    static final int TREE = 1;
    static final int FIGURE = 2;
    static final int SQUARE_X = 50;
    static final int SQUARE_Y = 50;

    // Every sprite group the client loads by name from the media archive: name, frame count and
    // placeholder size. Spell icons are 24 px like their widgets; the spell hover-box backgrounds
    // take the box sizes InterfaceLoader gives each frame.
    private static final Object[][] MEDIA_SPRITES = {
        {"staticons", 18, 16, 16},
        {"staticons2", 6, 16, 16},
        {"normalon", 70, 24, 24},
        {"normaloff", 70, 24, 24},
        {"magicon", 47, 24, 24},
        {"magicoff", 47, 24, 24},
        {"magicon2", 6, 24, 24},
        {"magicoff2", 6, 24, 24},
        {"runes", 15, 16, 16},
        {"sideicons", 14, 24, 24},
    };
    private static final int[] BOX_HEIGHTS = {80, 47, 93, 106};
    private static final int PLACEHOLDER_COLOUR = 0x404040;

    // id order is the file order; option slots 0..4 are inventory options 35..39.
    static final String[][] ITEMS = {
        {"Bread", "Eat"},
        {"Jug of water", "Drink"},
        {"Bronze sword", null, "Wield"},
        {"Logs"},
        {"Feather"},
    };
    // Feathers stack; their ten stack variants (opcode 100) show Logs from 50 up, the rest count 0.
    private static final int STACKABLE_ITEM = 4;
    private static final int STACK_VARIANT_ITEM = 3;
    private static final int STACK_VARIANT_COUNT = 50;

    // name, examine, combat level, options from slot 0
    private static final Object[][] NPCS = {
        {"Man", "One of the locals.", 2, "Talk-to", "Attack"},
        {"Guard", "Keeps the peace.", 21, "Attack", "Drop-table"},
        {"Banker", "Looks after your money.", 0, "Talk-to", "Bank"},
    };

    // name, options from slot 0
    private static final String[][] OBJECTS = {
        {"Tree", "Chop down"},
        {"Rocks", "Mine"},
        {"Door", "Open"},
        {"Bank booth", "Use"},
    };
    // The model of each object above, -1 for none.
    private static final int[] OBJECT_MODELS = {TREE, BOX, -1, BOX};
    // ObjectDefinition.loadDefinitions rewrites the first recolour of definition 16105, so the
    // table reaches that id and gives it one recolour pair.
    private static final int RECOLOURED_OBJECT = 16105;

    // Flat floor colours, ids in order.
    private static final int[] FLOORS = {0x3a7d2a, 0x8a6b3c, 0x2f5f9f, 0x7f7f7f};
    private static final int GRASS = 0;
    private static final int EARTH = 1;
    // Model colours, 16-bit HSL (hue << 10 | saturation << 7 | lightness).
    private static final int BROWN = 5 << 10 | 4 << 7 | 40;
    private static final int GREEN = 20 << 10 | 5 << 7 | 45;
    private static final int BLUE = 40 << 10 | 5 << 7 | 50;
    private static final int SKIN = 6 << 10 | 3 << 7 | 90;

    private static final int TEXTURE_COUNT = 61;
    private static final int TEXTURE_SIZE = 64;

    private CacheGenerator() {
    }

    /** Writes the stores and the version marker into dir (which must exist). */
    public static void write(File dir, int version) throws IOException {
        File dataFile = new File(dir, "main_file_cache.dat");
        File indexFile = new File(dir, "main_file_cache.idx0");
        // The store overwrites in place; stale sectors from an older run must not survive.
        Files.deleteIfExists(dataFile.toPath());
        Files.deleteIfExists(indexFile.toPath());
        try (RandomAccessFile data = new RandomAccessFile(dataFile, "rw");
             RandomAccessFile index = new RandomAccessFile(indexFile, "rw");
             RandomAccessFile models = index(dir, MODEL_STORE);
             RandomAccessFile terrain = index(dir, TERRAIN_STORE);
             RandomAccessFile objects = index(dir, OBJECT_STORE);
             RandomAccessFile animations = index(dir, ANIMATION_STORE)) {
            IndexedFileStore store = new IndexedFileStore(data, index, 0);
            put(store, TITLE, titleArchive());
            put(store, CONFIG, configArchive());
            put(store, INTERFACE, new ArchiveWriter().put("data", InterfaceData.data()).pack());
            put(store, MEDIA, mediaArchive());
            put(store, TEXTURES, texturesArchive());
            IndexedFileStore modelStore = new IndexedFileStore(data, models, MODEL_STORE);
            put(modelStore, BOX, new ModelFile().box(-48, -80, -48, 48, 0, 48, BROWN).bytes());
            put(modelStore, TREE, new ModelFile().box(-12, -120, -12, 12, 0, 12, BROWN).pyramid(72, -100, -300, GREEN).bytes());
            put(modelStore, FIGURE, new ModelFile().box(-24, -150, -12, 24, 0, 12, BLUE).label(1).box(-14, -190, -14, 14, -150, 14, SKIN).bytes());
            // Frames: u8 transform count, then u8 type 1 (translate), u8 1 group, u8 group 1,
            // s16 dx, dy, dz. Frame 0 leaves the head where it is, frame 1 lowers it.
            IndexedFileStore animationStore = new IndexedFileStore(data, animations, ANIMATION_STORE);
            put(animationStore, 0, new byte[] {1, 1, 1, 1, 0, 0, 0, 0, 0, 0});
            put(animationStore, 1, new byte[] {1, 1, 1, 1, 0, 0, 0, 12, 0, 0});
            MapSquare square = square();
            put(new IndexedFileStore(data, terrain, TERRAIN_STORE), SQUARE_X << 8 | SQUARE_Y, square.terrain());
            put(new IndexedFileStore(data, objects, OBJECT_STORE), SQUARE_X << 8 | SQUARE_Y, square.objects());
        }
        Files.write(new File(dir, "version_" + version + ".dat").toPath(), new byte[0]);
    }

    private static void put(IndexedFileStore store, int id, byte[] archive) throws IOException {
        if (!store.writeBlock(id, archive, archive.length)) {
            throw new IOException("could not write archive " + id);
        }
    }

    // The index file of store n, emptied as the data file is.
    private static RandomAccessFile index(File dir, int n) throws IOException {
        File indexFile = new File(dir, "main_file_cache.idx" + n);
        Files.deleteIfExists(indexFile.toPath());
        return new RandomAccessFile(indexFile, "rw");
    }

    // Grass all over; a path of earth running east along y 32 from x 20, ending in a half tile;
    // trees north of it, rocks south of it, a bank booth at its west end.
    private static MapSquare square() {
        MapSquare square = new MapSquare(GRASS);
        for (int x = 20; x < 45; x++) {
            square.overlay(x, 32, EARTH, 0, 0);
        }
        square.overlay(45, 32, EARTH, 1, 0);
        return square.object(0, 28, 36, 10, 0).object(0, 36, 38, 10, 0).object(0, 24, 40, 10, 0)
            .object(1, 40, 28, 10, 0).object(3, 19, 32, 10, 1);
    }

    static byte[] titleArchive() {
        ArchiveWriter archive = new ArchiveWriter();
        SpriteIndex index = new SpriteIndex(archive);
        FontGlyphs.add(index, "p11_full", new Font(Font.SANS_SERIF, Font.PLAIN, 11));
        FontGlyphs.add(index, "p12_full", new Font(Font.SANS_SERIF, Font.PLAIN, 12));
        FontGlyphs.add(index, "b12_full", new Font(Font.SANS_SERIF, Font.BOLD, 12));
        // The fancy font: a serif face, drawn large enough to stay readable.
        FontGlyphs.add(index, "q8_full", new Font(Font.SERIF, Font.BOLD, 16));
        index.finish();
        return archive.pack();
    }

    static byte[] configArchive() {
        return new ArchiveWriter()
            .put("item.dat", items())
            .put("npc.dat", npcs(false))
            .put("npc.idx", npcs(true))
            .put("loc.dat", objects(false))
            .put("loc.idx", objects(true))
            .put("flo.dat", floors())
            // One sequence: 2 frames (ids 0 and 1, 20 cycles each), looping back 2 frames, moving
            // every group, no slot changes, pose 0, frame set 0.
            .put("seq.dat", new byte[] {0, 1, 2, 0, 0, 0, 20, 0, 1, 0, 20, 0, 2, 0, -1, -1, -1, -1, 0, 0})
            .put("spotanim.dat", new byte[2])
            .put("idk.dat", kits())
            .put("varbit.dat", new byte[2])
            .put("colours.dat", colours())
            .pack();
    }

    static byte[] mediaArchive() {
        ArchiveWriter archive = new ArchiveWriter();
        SpriteIndex index = new SpriteIndex(archive);
        int[] colours = {PLACEHOLDER_COLOUR};
        for (Object[] group : MEDIA_SPRITES) {
            int width = (Integer) group[2];
            int height = (Integer) group[3];
            index.add((String) group[0], width, height, colours, Collections.nCopies((Integer) group[1], SpriteIndex.blank(width, height)));
        }
        List<SpriteIndex.Frame> boxes = new ArrayList<>();
        for (int height : BOX_HEIGHTS) {
            boxes.add(SpriteIndex.blank(182, height));
        }
        index.add("boxes_1", 182, 106, colours, boxes);
        index.finish();
        return archive.pack();
    }

    static byte[] texturesArchive() {
        ArchiveWriter archive = new ArchiveWriter();
        SpriteIndex index = new SpriteIndex(archive);
        SpriteIndex.Frame frame = SpriteIndex.blank(TEXTURE_SIZE, TEXTURE_SIZE);
        for (int i = 0; i < TEXTURE_COUNT; i++) {
            index.add(String.valueOf(i), TEXTURE_SIZE, TEXTURE_SIZE, new int[] {PLACEHOLDER_COLOUR}, List.of(frame));
        }
        index.finish();
        return archive.pack();
    }

    // u16 count, then per item opcodes ended by 0.
    private static byte[] items() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeShort(out, ITEMS.length);
        for (int id = 0; id < ITEMS.length; id++) {
            out.write(2);
            writeString(out, ITEMS[id][0]);
            for (int slot = 1; slot < ITEMS[id].length; slot++) {
                if (ITEMS[id][slot] != null) {
                    out.write(35 + slot - 1);
                    writeString(out, ITEMS[id][slot]);
                }
            }
            if (id == STACKABLE_ITEM) {
                out.write(16);
                out.write(100);
                out.write(10);
                writeShort(out, STACK_VARIANT_ITEM);
                writeShort(out, STACK_VARIANT_COUNT);
                for (int k = 1; k < 10; k++) {
                    writeShort(out, 0);
                    writeShort(out, 0);
                }
            }
            out.write(0);
        }
        return out.toByteArray();
    }

    // npc.dat: u16 count, then the entries; npc.idx: u16 count, then each entry's length.
    private static byte[] npcs(boolean idx) {
        ByteArrayOutputStream dat = new ByteArrayOutputStream();
        ByteArrayOutputStream index = new ByteArrayOutputStream();
        writeShort(dat, NPCS.length);
        writeShort(index, NPCS.length);
        for (Object[] npc : NPCS) {
            ByteArrayOutputStream entry = new ByteArrayOutputStream();
            entry.write(1);
            entry.write(1);
            writeShort(entry, FIGURE);
            entry.write(2);
            writeString(entry, (String) npc[0]);
            entry.write(3);
            writeString(entry, (String) npc[1]);
            entry.write(95);
            writeShort(entry, (Integer) npc[2]);
            for (int slot = 3; slot < npc.length; slot++) {
                entry.write(30 + slot - 3);
                writeString(entry, (String) npc[slot]);
            }
            entry.write(0);
            writeShort(index, entry.size());
            dat.writeBytes(entry.toByteArray());
        }
        return idx ? index.toByteArray() : dat.toByteArray();
    }

    // loc.dat and loc.idx as for NPCs; ids without an entry are a lone 0 (no opcodes).
    private static byte[] objects(boolean idx) {
        ByteArrayOutputStream dat = new ByteArrayOutputStream();
        ByteArrayOutputStream index = new ByteArrayOutputStream();
        int count = RECOLOURED_OBJECT + 1;
        writeShort(dat, count);
        writeShort(index, count);
        for (int id = 0; id < count; id++) {
            ByteArrayOutputStream entry = new ByteArrayOutputStream();
            if (id < OBJECTS.length) {
                if (OBJECT_MODELS[id] != -1) {
                    entry.write(5);
                    entry.write(1);
                    writeShort(entry, OBJECT_MODELS[id]);
                }
                entry.write(2);
                writeString(entry, OBJECTS[id][0]);
                for (int slot = 1; slot < OBJECTS[id].length; slot++) {
                    entry.write(30 + slot - 1);
                    writeString(entry, OBJECTS[id][slot]);
                }
            } else if (id == RECOLOURED_OBJECT) {
                entry.write(40);
                entry.write(1);
                writeShort(entry, 0);
                writeShort(entry, 0);
            }
            entry.write(0);
            writeShort(index, entry.size());
            dat.writeBytes(entry.toByteArray());
        }
        return idx ? index.toByteArray() : dat.toByteArray();
    }

    // u16 count, then per kit u8 model count and the model ids: kit 0, the body, is the figure.
    private static byte[] kits() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeShort(out, 1);
        out.write(1);
        writeShort(out, FIGURE);
        return out.toByteArray();
    }

    // u16 count, then per floor opcode 1 with its RGB tri-byte, and 0.
    // Each of the five colour choices keeps its one colour, 0, and so does the extra table.
    private static byte[] colours() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int choice = 0; choice < 5; choice++) {
            writeShort(out, 0);
            out.write(1);
            writeShort(out, 0);
        }
        out.write(1);
        writeShort(out, 0);
        return out.toByteArray();
    }

    private static byte[] floors() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeShort(out, FLOORS.length);
        for (int rgb : FLOORS) {
            out.write(1);
            out.write(rgb >> 16);
            writeShort(out, rgb);
            out.write(0);
        }
        return out.toByteArray();
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value >> 8);
        out.write(value);
    }

    // Strings end with a newline byte, as Buffer.readString expects.
    private static void writeString(ByteArrayOutputStream out, String text) {
        out.writeBytes(text.getBytes(StandardCharsets.ISO_8859_1));
        out.write(10);
    }
}
