/*
 * Checks the teleport menu. A category button fills list widget 31692 with the destinations' rows
 * and records the category in varp 1969. A server action adds a favourite, and a search typed
 * while interface 31690 is open narrows the list and sets that varp to 128.
 */
package render;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class TeleportMenuTest {

    /**
     * Each destination maps to its detailedId, the child id expected in the list, in the order
     * given.
     */
    private static int[] rows(Location... destinations) {
        return Arrays.stream(destinations).mapToInt(destination -> destination.detailedId).toArray();
    }

    @Test
    void categoriesListTheirDestinationsAndFavouritesFollowTheServer() {
        Fixtures.blankWidgets();
        // Every widget in the blank table gets parent 31690, type 5 and height 30 before the
        // categories are built.
        for (Widget widget : Widget.widgets) {
            widget.parentId = 31690;
            widget.type = 5;
            widget.height = 30;
        }
        // The client's varps, login state and typed keys are read later in this test.
        Client client = new Client(false, new ClientTest.Host());
        TeleportMenu.buildCategories();

        TeleportMenu.handleButton(LocationCategory.MINIGAMES.buttonId);
        // Rows appear in the category's own order, which need not be alphabetical.
        assertArrayEquals(rows(Location.DUEL_ARENA, Location.BARROWS, Location.DICING_AREA, Location.FLOWER_POKER_AREA,
                Location.CASTLE_WARS), Widget.widgets[31692].childIds);
        // The varp holds the category's ordinal.
        assertEquals(LocationCategory.MINIGAMES.ordinal(), client.varps[1969]);
        assertEquals("Barrows", Widget.widgets[Location.BARROWS.titleId].text);

        // The server adds a favourite (action 5, its button id): the button offers its removal.
        Buffer message = new Buffer(new byte[8]);
        message.writeByte(5);
        message.writeInt(Location.BARROWS.favoriteButtonId);
        // The position is reset to 0 so that handleAction reads from the first byte.
        message.position = 0;
        TeleportMenu.handleAction(message);
        assertEquals("Remove@lre@ Barrows", Widget.widgets[Location.BARROWS.favoriteButtonId].text);
        TeleportMenu.handleButton(LocationCategory.FAVORITES.buttonId);
        assertArrayEquals(rows(Location.BARROWS), Widget.widgets[31692].childIds);

        // A search matches names, category titles and then keywords ("cox" is a keyword only).
        client.loginState = 1;
        // Typed keys reach the search only when both login state 1 and open interface 31690 are
        // set here.
        client.openInterfaceId = 31690;
        for (char key : "cox".toCharArray()) {
            client.typeKey(key);
        }
        assertArrayEquals(rows(Location.CHAMBERS_OF_XERIC), Widget.widgets[31692].childIds);
        // After a search the varp holds 128 instead of a category ordinal.
        assertEquals(128, client.varps[1969]);
    }
}
