/*
 * Tests Widget.load on an archive built in memory, and the builder helpers that fill a parent's
 * child lists. archive wraps one "DATA" entry in the layout the Archive constructor reads, and
 * writeWidget writes one record field by field. The first test loads three records into the static
 * widgets table and checks each field read back. The second checks that several builder forms
 * append to the same childIds, childX and childY arrays, and that the text and visibility setters
 * change the widget.
 */
package render;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.junit.jupiter.api.Test;

class WidgetTest {

    // An archive holding the one entry "data", packed whole with bzip2 minus its "BZh?" header.
    private static Archive archive(byte[] data) throws IOException {
        // The 12-byte header is a 2-byte entry count, a 4-byte name hash and two 3-byte sizes.
        Buffer body = new Buffer(new byte[12 + data.length]);
        body.writeShort(1);
        // The name hash runs hash * 61 + c - 32 over each uppercase letter of "DATA".
        int hash = 0;
        for (char c : "DATA".toCharArray()) {
            hash = hash * 61 + c - 32;
        }
        body.writeInt(hash);
        // Both 3-byte size fields get data.length.
        for (int i = 0; i < 2; i++) {
            // A 3-byte size is the high byte then a short. For example, 70000 goes out as byte 1
            // then 70000 - 65536 = 4464.
            body.writeByte(data.length >> 16);
            body.writeShort(data.length);
        }
        System.arraycopy(data, 0, body.payload, body.position, data.length);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Block size 1 is the smallest bzip2 block, 100 kB.
        try (BZip2CompressorOutputStream out = new BZip2CompressorOutputStream(bytes, 1)) {
            out.write(body.payload);
        }
        // The first four bytes are dropped; that header is the part the comment above says is left
        // off.
        byte[] packed = Arrays.copyOfRange(bytes.toByteArray(), 4, bytes.size());
        // The outer header holds the unpacked size then the packed size, each in 3 bytes, 6 bytes
        // in all.
        Buffer raw = new Buffer(new byte[6 + packed.length]);
        raw.writeByte(body.payload.length >> 16);
        raw.writeShort(body.payload.length);
        raw.writeByte(packed.length >> 16);
        raw.writeShort(packed.length);
        System.arraycopy(packed, 0, raw.payload, 6, packed.length);
        // Archive receives only the raw bytes and reads the sizes itself.
        return new Archive(raw.payload);
    }

    // One record in the format the reader's comment gives; a type 2 widget is 3 by 2 slots.
    private static void writeWidget(Buffer out, int id, int type, int bits, String tooltip, String text, int[] children,
            String[] actions) {
        out.writeShort(id);
        out.writeShort(500);
        out.writeByte(type);
        // A non-empty tooltip writes flag 1, which loads as actionType 1.
        out.writeByte(tooltip.isEmpty() ? 0 : 1);
        out.writeShort(0);
        out.writeShort(type == 2 ? 3 : 100);
        out.writeShort(type == 2 ? 2 : 50);
        out.writeByte(0);
        out.writeShort(65535);
        out.writeByte(bits);
        out.writeString(tooltip);
        out.writeString(text);
        out.writeByte(1);
        out.writeInt(0xFF981F);
        out.writeInt(0xFFFFFF);
        out.writeString("");
        out.writeString("");
        // A scroll height of 400 is written only when there are children, and the root reads it
        // back.
        out.writeShort(children.length > 0 ? 400 : 0);
        // The child count is children.length / 3, because children hold id, x, y triples.
        out.writeShort(children.length / 3);
        for (int value : children) {
            out.writeShort(value);
        }
        // The value 10 here reads back as paddingX.
        out.writeByte(10);
        out.writeByte(4);
        out.writeByte(actions.length);
        for (String action : actions) {
            out.writeString(action);
        }
        out.writeByte(0);
    }

    @Test
    void loadsTheInterfaceTreeFromTheArchive() throws IOException {
        Buffer data = new Buffer(new byte[400]);
        // The record count of 3 comes first, ahead of the records.
        data.writeShort(3);
        writeWidget(data, 500, 0, 0, "", "", new int[] {501, 5, -3, 502, 40, 60}, new String[0]);
        // Bits 1 | 4 load as hidden and centerText, with shadowed left false.
        writeWidget(data, 501, 4, 1 | 4, "Show @lre@more", "Rows", new int[0], new String[0]);
        // Bit 64 loads as itemsSwappable, and an empty action string reads back as null.
        writeWidget(data, 502, 2, 64, "", "", new int[0], new String[] {"Withdraw-1", "", "Withdraw-All"});
        BitmapFont[] fonts = new BitmapFont[2];

        // Only the written bytes, up to position, go into the archive.
        Widget.load(archive(Arrays.copyOf(data.payload, data.position)), fonts);

        Widget root = Widget.widgets[500];
        assertArrayEquals(new int[] {501, 502}, root.childIds);
        assertArrayEquals(new int[] {5, 40}, root.childX);
        // A y of -3 written as a short reads back as -3, so child offsets are read signed.
        assertArrayEquals(new int[] {-3, 60}, root.childY);
        // The root keeps the scroll height written for it, and its linkedId stays -1.
        assertEquals(400, root.scrollHeight);
        assertEquals(-1, root.linkedId);

        Widget text = Widget.widgets[501];
        assertEquals("Rows", text.text);
        assertEquals("Show @lre@more", text.tooltip);
        assertEquals(1, text.actionType);
        assertTrue(text.hidden && text.centerText && !text.shadowed);

        Widget grid = Widget.widgets[502];
        // A 3 by 2 grid holds 6 item slots.
        assertEquals(6, grid.itemIds.length);
        assertEquals(6, grid.itemCounts.length);
        assertTrue(grid.itemsSwappable);
        assertArrayEquals(new String[] {"Withdraw-1", null, "Withdraw-All"}, grid.actions);
        assertEquals(10, grid.paddingX);
        // No record was written for 503, so its slot stays null.
        assertNull(Widget.widgets[503]);
    }

    @Test
    void builderFormsOfEveryCallerFillOneChildList() throws IOException {
        // Two zero bytes hold a widget count of 0, so load leaves an empty table ready for
        // createWidget.
        Widget.load(archive(new byte[2]), new BitmapFont[4]);
        Widget root = Widget.createWidget(700);
        // BossKillLog's add, InterfaceLoader's addChildAt, MysteryBoxInterface's place and
        // InterfaceLoader's setSlot all write the same three arrays.
        Widget.add(3, root);
        Widget.add(701, 20, 10, 0x4E463B, true);
        Widget.addChildAt(701, 5, 6, 0, root);
        Widget.addHoverBox(702, 83, 90, 5195579, 5853254, "Delete item");
        Widget.place(702, 7, 8, 1, root);
        Widget.addLabelButton(703, 24, 24, "");
        root.setSlot(2, 703, 9, 10);

        // getWidget(700) returns the same widget as root, now holding all three children in the
        // order added.
        assertArrayEquals(new int[] {701, 702, 703}, Widget.getWidget(700).childIds);
        assertArrayEquals(new int[] {5, 7, 9}, root.childX);
        assertArrayEquals(new int[] {6, 8, 10}, root.childY);
        // addHoverBox makes a clickable widget (actionType 1), while addLabelButton with empty
        // text leaves actionType 0.
        assertEquals(1, Widget.widgets[702].actionType);
        assertEquals(0, Widget.widgets[703].actionType);

        // setText, setWidgetText and updateText are one setter; setFlag is setVisible.
        Widget.setWidgetText(702, "Cart");
        // Passing false to setFlag sets hidden to true.
        Widget.setFlag(702, false);
        assertEquals("Cart", Widget.widgets[702].text);
        assertTrue(Widget.widgets[702].hidden);
    }
}
