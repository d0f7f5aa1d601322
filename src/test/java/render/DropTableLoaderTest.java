/*
 * Feeds DropTableLoader.readRecords a hand-built page and checks the widgets it fills. Every
 * widget first gets 3 children and four item slots, so the loader can write to any of them. The
 * page holds a flag byte and an int header, then (table, item, amount) records. An amount of 255
 * or more is written as an escape byte 255 followed by an int.
 */
package render;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class DropTableLoaderTest {

    @Test
    void aPageFillsItsTablesAndSumsRepeats() {
        Fixtures.blankWidgets();
        for (Widget widget : Widget.widgets) {
            widget.setChildCount(3);
            widget.itemIds = new int[4];
            widget.itemCounts = new int[4];
            widget.slotFlags = new boolean[4];
            widget.width = 4;
        }
        Widget.widgets[17100].setChildCount(10);
        Widget.widgets[17110].height = 20;

        // Flag 1 (the dice popup) with an int header, then (table, item, amount) records; the
        // amount 300 takes the escape to an int.
        Buffer page = new Buffer(new byte[64]);
        page.writeByte(3);
        page.writeInt(1500);
        // Table 1 gets item 995 twice, so its count sums to 10 + 300 = 310; table 129 puts item
        // 526 in table 1's grid too, with that slot flagged.
        int[][] records = {{1, 995, 10}, {2, 4151, 1}, {1, 995, 300}, {129, 526, 1}};
        for (int[] record : records) {
            page.writeByte(record[0]);
            page.writeShort(record[1]);
            if (record[2] < 255) {
                page.writeByte(record[2]);
            } else {
                page.writeByte(255);
                page.writeInt(record[2]);
            }
        }
        int end = page.position;
        page.position = 0;
        // Reads from position 0 up to end, the number of bytes written.
        DropTableLoader.readRecords(page, end);

        assertArrayEquals(new int[] {19022, 19027, 17102}, Widget.widgets[17109].childIds);
        Widget first = Widget.widgets[19023];
        // Item ids are stored one higher: 995 shows as 996 and 526 as 527.
        assertArrayEquals(new int[] {996, 527, 0, 0}, first.itemIds);
        assertArrayEquals(new int[] {310, 1, 0, 0}, first.itemCounts);
        // Only the slot from the 129 record is flagged, so the byte's 0x80 bit sets the flag and
        // its low bits pick table 1.
        assertArrayEquals(new boolean[] {false, true, false, false}, first.slotFlags);
        assertArrayEquals(new int[] {4152, 0, 0, 0}, Widget.widgets[19028].itemIds);
        assertFalse(Widget.widgets[17110].hidden);
        assertEquals(20, Widget.widgets[17100].childY[4]);
        // The int header 1500 is shown with a thousands separator.
        assertEquals("1,500", Widget.widgets[17106].text);
    }
}
