package render;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BankTabsTest {
    private Client client;
    private ItemDefinition[] definitions;

    @BeforeEach
    void setUp(@TempDir File dir) throws IOException {
        definitions = ItemDefinition.itemDefinitions;
        // The stand-in cache's bank: the grid 5382 (slots 46 px apart) at (20, 82) and the tab
        // buttons 22024 + k at (20 + 44k, 38).
        Widget.load(Fixtures.archive(dir, 3), new BitmapFont[4]);
        // Only the sword (stored as 301) is defined, with an empty model so that its icons are
        // drawn and cached; the other items lie past the definitions.
        ItemDefinition.itemDefinitions = new ItemDefinition[301];
        ItemDefinition sword = ItemDefinition.itemDefinitions[300] = new ItemDefinition();
        sword.name = "Rune sword";
        sword.itemId = 300;
        ItemDefinition.modelCache.put(new Model(new Model[0]), 300);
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
    void aShorterUpdateLeavesNoStaleTabAndAChangedAmountRedrawsTheTabIcon() {
        readFullUpdate(new int[] {5001, 5}, new int[] {301, 3}, new int[] {5201, 2, 5202, 3});
        assertEquals("4", Widget.widgets[22033].text);
        assertFalse(Widget.widgets[22036].hidden);
        Sprite icon = Widget.widgets[22035].sprite;

        readFullUpdate(new int[] {5001, 5}, new int[] {301, 7});
        assertEquals("2", Widget.widgets[22033].text);
        assertTrue(Widget.widgets[22036].hidden);
        assertEquals(5001, Widget.widgets[5382].itemIds[0]);
        assertNotSame(icon, Widget.widgets[22035].sprite);
        assertEquals(7, Widget.widgets[22035].sprite.fullWidth);
    }

    @Test
    void theSearchButtonFiltersTheBankADroppedResultSendsItsTabAndSlotAndLeavingRestoresTheBankWhereADragNamesTheCurrentTab() {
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

        // Outside the search the client names the current tab and the dragged slot: tab 0's
        // slot 0 let go on tab 2 is mode 1, and on its own tab nothing.
        client.loginState = 1;
        client.openInterfaceId = 5292;
        out.position = 0;
        client.out.position = 0;
        client.click(4 + 30, 4 + 90, false);
        client.release(4 + 20 + 88 + 10, 4 + 38 + 10);
        client.click(4 + 30, 4 + 90, false);
        client.release(4 + 30, 4 + 48);
        assertArrayEquals(new byte[] {(byte) 143, 1, 2, 0, 0, 0}, Arrays.copyOf(client.out.payload, client.out.position));
    }
}
