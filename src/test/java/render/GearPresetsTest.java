package render;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class GearPresetsTest {

    @Test
    void aPresetFromTheServerShowsOnHoverWithItsStacksSpreadAndItsRowSendsItsClick() {
        Fixtures.blankWidgets();
        Client client = new Client(false, new ClientTest.Host());
        ItemDefinition[] definitions = ItemDefinition.itemDefinitions;
        ItemDefinition.itemDefinitions = new ItemDefinition[] {new ItemDefinition()};
        // Replace the list with one preset: icon 0, "Melee", the modern book, no equipment, and
        // three of item 0 in the first inventory slot.
        Buffer gears = new Buffer(new byte[256]);
        gears.writeByte(1);
        gears.writeByte(5);
        gears.writeShort(0);
        gears.writeString("Melee");
        gears.writeByte(0);
        gears.position += 22;
        gears.writeShort(1);
        gears.writeByte(3);
        gears.position += 27 * 3;
        int end = gears.position;
        gears.position = 0;
        GearPresets.readGears(gears, end);
        assertEquals("Gears 1/5", Widget.widgets[26005].text);

        // The row's hover hook fills the panel: the stack spreads over three slots, the rest stay
        // empty.
        new ValueApplier(Widget.widgets[26020], 0).update(client, 0, 0);
        assertEquals("Melee", Widget.widgets[26021].text);
        assertFalse(Widget.widgets[19462].hidden);
        assertTrue(Widget.widgets[19463].hidden);

        assertTrue(Widget.menuAction(client, Widget.MENU_BUTTON, 26000, 26100));
        assertArrayEquals(new byte[] {31, (byte) (26100 >> 8), (byte) 26100}, Arrays.copyOf(client.out.payload, client.out.position));
        ItemDefinition.itemDefinitions = definitions;
    }
}
