package render;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class DropTableLoader {

    /**
     * Reads a flag byte and a header: an int when the dice bit is set, a long otherwise. Records
     * are then read until the stream position reaches end.
     */
    public static void readRecords(Buffer stream, int end) {
        final int flag = stream.readUnsignedByte();
        final boolean choice = (flag & 0x1) != 0;
        final boolean dice = (flag & 0x2) != 0;
        final long header = dice ? stream.readInt() : stream.readLong();

        // read all entries of this page
        final Map<Integer, List<Record>> records = new TreeMap<>();
        next_record:
        while (stream.position < end) {
            int type = stream.readUnsignedByte();
            int key = stream.readUnsignedShort();
            int value;
            // 0xFF is an escape: values 0–254 take one byte, and larger values are followed by a
            // full int.
            if ((value = stream.readUnsignedByte()) == 0xFF) {
                value = stream.readInt();
            }

            // A type above 128 carries a flag that ends up in slotFlags; 130 means table 2,
            // flagged. Type 128 itself falls out of range and is skipped.
            int table = type > 128 ? type - 128 : type;
            System.out.println("EKO: " + table + " - " + type);
            // ignore entries without a matching drop table button
            if (table < 1 || table > tableButtonIds.length) {
                continue;
            }
            // get or create the record list for this type
            List<Record> recordsForType;
            if ((recordsForType = records.get(table)) == null) {
                records.put(table, recordsForType = new ArrayList<>());
            }
            // check if entry exists
            for (final Record record : recordsForType) {
                // Duplicate keys are summed, and the record keeps the type of its first entry.
                if (record.key == key) {
                    // combine records of same type
                    record.value = record.value + value;
                    continue next_record;
                }
            }
            // new entry
            recordsForType.add(new Record(type, key, value));
        }

        // display records
        applyRecords(Widget.widgets[17100], choice, records);

        // show the header value
        Widget.setText(17106, StringUtil.formatNumber(header));
    }

    private static final int[] tableButtonIds = new int[]{
            19022, 19027, 19032
    };

    /**
     * At most n tables are shown. Each gets a button holding its items, and unused entries are
     * reset.
     */
    private static void applyRecords(Widget parent, boolean showDice, Map<Integer, List<Record>> records) {
        Widget container = Widget.widgets[17109];

        // apply each created entry
        final int n = container.childIds.length;
        int type = 0;
        int y = 0;
        for (Map.Entry<Integer, List<Record>> entry : records.entrySet()) {
            if (type >= n) {
                break;
            }
            List<Record> value = entry.getValue();

            Widget button;

            // show button for each drop table
            container.childIds[type] = tableButtonIds[entry.getKey() - 1];
            container.childY[type] = y;

            // set items in each slot
            Widget slots = Widget.widgets[container.childIds[type] + 1];
            final int slotCount = slots.itemIds.length;
            int slot = 0;
            int slotLimit = Math.min(slotCount, value.size());
            for (; slot < slotLimit; slot++) {
                final Record record = value.get(slot);
                // Slot ids are stored as key + 1, so 0 marks an empty slot.
                slots.itemIds[slot] = record.key + 1;
                slots.itemCounts[slot] = record.value;
                slots.slotFlags[slot] = record.type > 128;
            }

            // recalculate button bounds for display in scrollpane
            button = Widget.widgets[container.childIds[type]];
            // Rows are 32 px each: 9 items at 4 per row give 3 rows, or 96 px, before the child
            // offset and padding.
            button.height = ((slotLimit - 1) / slots.width + 1) << 5;
            button.height = button.height + button.childY[0] + slots.paddingY;
            y = y + button.height;

            // clear other slots
            for (; slot < slots.itemIds.length; slot++) {
                slots.itemIds[slot] = 0;
                slots.itemCounts[slot] = 0;
                slots.slotFlags[slot] = false;
            }

            // hide/show buttons on first entry
            for (int i = 1; i < 3; i++) {
                // Children 1 and 2 are hidden only on the first table's button.
                Widget.widgets[button.childIds[i]].hidden = type == 0;
            }
            type++;
        }

        // clear other entries
        while (type < n) {
            // Unused entries all point at widget 17102.
            container.childIds[type++] = 17102;
        }

        // toggle dice visibility
        final Widget dicePopup = Widget.widgets[17110];

        // original button coords to restore when toggling visibility
        if (cachedOffsets == null) {
            // The original heights and offsets are captured only once, so later calls restore them
            // instead of compounding the dice shift.
            cachedHeights = new int[parent.childIds.length];
            for (int i = 0; i < cachedHeights.length; i++) {
                Widget button = Widget.widgets[parent.childIds[i]];
                cachedHeights[i] = button.height;
            }
            cachedOffsets = Arrays.copyOf(parent.childY, cachedHeights.length);
        }

        // fix spacing of buttons after
        for (int i = 4; i < 10; i++) {
            // When the dice popup shows, buttons 4–9 move down by its height and shrink by the
            // same amount; parent needs at least 10 children.
            Widget button = Widget.widgets[parent.childIds[i]];
            parent.childY[i] = cachedOffsets[i] + (showDice ? dicePopup.height : 0);
            button.height = cachedHeights[i] - (showDice ? dicePopup.height : 0);
        }
        // use higher height for scrollable pane
        if (container.height > y)
            y = container.height + 1;

        // The scroll height is at least the container height plus 1.
        container.scrollHeight = y;
        dicePopup.hidden = !showDice;
    }

    private static int[] cachedOffsets;
    private static int[] cachedHeights;
}
