package render;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BankTabsTest {
    private Client client;
    private ItemDefinition[] definitions;

    @BeforeEach
    void setUp() {
        definitions = ItemDefinition.itemDefinitions;
        Fixtures.blankWidgets();
        Widget.widgets[5382].width = 8;
        // Only the sword (stored as 301) is defined; the other items lie past the definitions.
        ItemDefinition.itemDefinitions = new ItemDefinition[301];
        ItemDefinition sword = ItemDefinition.itemDefinitions[300] = new ItemDefinition();
        sword.name = "Rune sword";
        client = new Client(false, new ClientTest.Host());
        BankTabs.reset();
    }

    @AfterEach
    void tearDown() {
        ItemDefinition.itemDefinitions = definitions;
    }

    // The server's full update: per tab a count, then (stored id, amount) pairs; a zero count after
    // tab 0 ends the list.
    private static void readFullUpdate(int[]... tabs) {
        Buffer update = new Buffer(new byte[256]);
        update.writeByte(1);
        for (int[] tab : tabs) {
            update.writeShort(tab.length / 2);
            for (int i = 0; i < tab.length; i += 2) {
                update.writeShort(tab[i]);
                update.writeByte(tab[i + 1]);
            }
        }
        update.writeShort(0);
        int end = update.position;
        update.position = 0;
        BankTabs.readUpdate(update, end);
    }

    @Test
    void aShorterUpdateLeavesNoStaleTab() {
        readFullUpdate(new int[] {5001, 5}, new int[] {5101, 1}, new int[] {5201, 2, 5202, 3});
        assertEquals("4", Widget.widgets[22033].text);
        assertFalse(Widget.widgets[22036].hidden);

        readFullUpdate(new int[] {5001, 5}, new int[] {5101, 1});
        assertEquals("2", Widget.widgets[22033].text);
        assertTrue(Widget.widgets[22036].hidden);
        assertEquals(5001, Widget.widgets[5382].itemIds[0]);
    }

    @Test
    void theSearchButtonFiltersTheBankADroppedResultSendsItsTabAndSlotAndLeavingRestoresTheBank() {
        readFullUpdate(new int[] {5001, 5}, new int[] {5101, 1, 301, 1});
        Widget.widgets[5383].text = "Bank";
        // The search button toggles varp 306 on, and the dialog's text filters.
        client.varps[306] = 1;
        client.updateVarp(306);
        BankTabs.search(client, "rune");
        assertEquals(301, Widget.widgets[5382].itemIds[0]);

        Buffer out = new Buffer(new byte[16]);
        BankTabs.sendSwap(301, 0, out);
        assertArrayEquals(new byte[] {(byte) 143, 1, 0, 1, 0, 1}, Arrays.copyOf(out.payload, out.position));

        client.varps[306] = 0;
        client.updateVarp(306);
        assertEquals("Bank", Widget.widgets[5383].text);
        assertEquals("3", Widget.widgets[22033].text);
        assertEquals(5001, Widget.widgets[5382].itemIds[0]);
    }
}
