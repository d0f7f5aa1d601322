/*
 * Tests trade post handlers with hand-built update packets and small widget trees. It covers
 * listings, history and sponsored slots the server sends, and the packets sent back for buys, item
 * searches and player lookups. setUp replaces the static widget and item tables with near-empty
 * ones, adds the widgets every test touches and resets TradePostOffers; tearDown restores both
 * tables. Each check reads sent bytes from client.out or from this test's out buffer, whichever
 * the handler under test writes to.
 */
package render;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TradePostOffersTest {

    /**
     * The global tables are saved here and restored after each test.
     */
    private Widget[] savedWidgets;
    private ItemDefinition[] savedItems;
    private final Client client = new Client(false, null);
    /**
     * This 64-byte buffer is handed to the handlers that take an explicit output buffer.
     */
    private final Buffer out = new Buffer(new byte[64]);

    @BeforeEach
    void setUp() {
        savedWidgets = Widget.widgets;
        savedItems = ItemDefinition.itemDefinitions;
        Widget.widgets = new Widget[65536];
        // An empty item table holds until a test calls items.
        ItemDefinition.itemDefinitions = new ItemDefinition[0];
        // Widget 42040 and containers 42033 (3 children) and 43990 (5 children) exist before each
        // test.
        widgets(42040);
        container(42033, 3);
        container(43990, 5);
        // The reset clears listings and search state left by an earlier test.
        TradePostOffers.reset();
    }

    @AfterEach
    void tearDown() {
        Widget.widgets = savedWidgets;
        ItemDefinition.itemDefinitions = savedItems;
    }

    private static void items(String... names) {
        // Item ids equal their index, so the first name is item 0.
        ItemDefinition.itemDefinitions = new ItemDefinition[names.length];
        for (int id = 0; id < names.length; id++) {
            ItemDefinition item = ItemDefinition.itemDefinitions[id] = new ItemDefinition();
            item.itemId = id;
            item.name = names[id];
        }
    }

    // Widgets the handlers dereference; text-only widgets may stay missing.
    private static void widgets(int... ids) {
        for (int id : ids) {
            // Each created widget gets an empty BitmapFont built from no data.
            Widget.createWidget(id).font = new BitmapFont(false, "", null);
        }
    }

    private static void container(int id, int children) {
        Widget.createWidget(id).setChildCount(children);
    }

    private byte[] sent() {
        // Only the bytes written so far, up to position, are compared.
        return Arrays.copyOf(out.payload, out.position);
    }

    @Test
    void buyingFromAListingTheServerSentIsCappedAtWhatItOffers() {
        items("Dwarf remains", "Bronze dagger");
        widgets(42035, 43119);
        // Subtype 7: id 77, item 1, type code 10 (sell, int amount), amount 5, int price 1000.
        Buffer update = Fixtures.message(7, 0, 0, 0, 0, 0, 0, 0, 77, 0, 1, 10, 0, 0, 0, 5, 0, 0, 3, 232);
        // The whole payload length is passed as the packet size.
        TradePostOffers.handleUpdatePacket(client, update, update.payload.length);

        // The listing's widget 42035 becomes the third child, index 2, of container 42033.
        assertEquals(42035, Widget.widgets[42033].childIds[2]);
        // The listing's Buy-All (option 1) of its menu.
        client.menuAction[0] = Widget.MENU_OPTION + 1;
        // The menu option value plus 1 selects option 1, and 43120 is the listing's button.
        client.menuParam2[0] = 43120;
        client.doMenuAction(0);
        // The packet starts with 173 and carries listing id 77 and item 1. Price 1000 is sent as
        // 3, 232 (3 × 256 + 232), and the amount is 5, the most the listing offers.
        assertArrayEquals(new byte[]{(byte) 173, 0, 0, 0, 0, 0, 0, 0, 0, 77, 0, 1, 0, 0, 0, 0, 0, 0, 3, (byte) 232, 0, 0, 0, 5},
                Arrays.copyOf(client.out.payload, client.out.position));
    }

    private void type(String text) {
        for (char key : text.toCharArray()) {
            client.typeKey(key);
        }
    }

    @Test
    void thePlayerSearchSendsTheNameItIsGivenAndAnInvalidNamePrintsWhy() {
        // Widget 42899 receives the search heading, and 42898 is also created for the handler.
        widgets(42899, 42898);
        Widget button = Widget.createWidget(Widget.PLAYER_SEARCH);
        button.actionType = 1;
        button.tooltip = "Search player";
        client.loginState = 1;

        // menuAction returns true when it handles the button, and that opens the name prompt.
        assertEquals(true, Widget.menuAction(client, Widget.MENU_BUTTON, 42033, Widget.PLAYER_SEARCH));
        type("bob\n");
        // The name is sent capitalised as "Bob" and ends with byte 10.
        assertArrayEquals(new byte[]{(byte) 170, 0, 5, 0, 'B', 'o', 'b', 10}, Arrays.copyOf(client.out.payload, client.out.position));
        assertEquals("Finding items sold by:", Widget.widgets[42899].text);

        // The prompt is opened again for the invalid name.
        Widget.menuAction(client, Widget.MENU_BUTTON, 42033, Widget.PLAYER_SEARCH);
        type("a name far too long\n");
        // An invalid name produces this chat line, the newest at index 0.
        assertEquals("The username you entered wasn't valid.", client.chatMessages[0]);
    }

    @Test
    void theHistoryTheServerSentListsNewestFirstAndARowSearchesItsItemAgain() {
        items("Dwarf remains", "Bronze dagger");
        // blankWidgets replaces the table, so containers 21315 and 42033 are created again after
        // it.
        Fixtures.blankWidgets();
        container(21315, 4);
        container(42033, 3);
        // Subtype 1: item 0 sold (type 0) 2 at 10 gp at minute 100, item 1 bought (type 50) 1 at
        // 20 gp at minute 200.
        Buffer update = Fixtures.message(1, 0, 0, 0, 2, 0, 0, 0, 10, 0, 0, 0, 100, 0, 1, 50, 1, 0, 0, 0, 20, 0, 0, 0, (byte) 200);
        TradePostOffers.handleUpdatePacket(client, update, update.payload.length);
        // The newest entry, minute 200, is listed first. Type 50 reads as red Bought and type 0 as
        // white Sold.
        assertEquals("@red@Bought@end@ Bronze dagger", Widget.widgets[21351].text);
        assertEquals("@whi@Sold@end@ Dwarf remains", Widget.widgets[21360].text);

        Widget row = Widget.createWidget(21363);
        row.actionType = 1;
        row.tooltip = "Find offers";
        // Row 21363 belongs to the Dwarf remains entry, so the search asks again for item 0.
        Widget.menuAction(client, Widget.MENU_BUTTON, 21315, 21363);
        // The bytes are 171 followed by the item id as a two-byte short.
        assertArrayEquals(new byte[]{(byte) 171, 0, 0}, Arrays.copyOf(client.out.payload, client.out.position));
    }

    @Test
    void aSearchListsTradeableMatchesAndAClickAsksForTheOffersOfOne() {
        items("Abyssal whip", "Volcanic whip", "Granite maul", "Whip cord");
        // This flag marks the Volcanic whip as restricted, so the search leaves it out.
        ItemDefinition.itemDefinitions[1].tradeFlags = 0x4;
        widgets(49471, 49472, 49473, 49480, 49481, 49484, 49485, 49486, 49489);
        container(49474, 400);
        // "whip" matches items 0, 1 and 3. Item 1 is dropped and Granite maul never matches, which
        // leaves items 0 and 3.
        TradePostOffers.runSearch(client, "whip", SearchPrompt.SEARCH_FOR_FIND_OFFER);

        // The select tab's interface becomes the overlay that shows the results.
        assertEquals(TradeTab.SELECT.interfaceId, client.overlayId);
        // The second result is "Whip cord": the restricted whip is not listed.
        TradePostOffers.handleSearchInput(client, out, 49486, TradeTab.SELECT);
        // Row 49486, the second result, asks for item 3, Whip cord.
        assertArrayEquals(new byte[]{(byte) 171, 0, 3}, sent());

        // Enter in the search is its quick pick, not a chat line: with several matches it picks
        // nothing.
        client.loginState = 1;
        // Two items still match "whip", so Enter has no single pick to make.
        client.inputText = "whip";
        client.typeKey('\n');
        // No bytes were written, so neither a pick nor a chat line was sent.
        assertEquals(0, client.out.position);
    }

    @Test
    void aBuySearchClosedWithoutAPickTakesItsTextAlongSoTheNextEnterSendsNoChat() {
        items("Bread", "Bronze sword");
        // Widget 0 is created as well, alongside the search widgets the handler reaches.
        widgets(0, 49471, 49472, 49480, 49481, 49484, 49485, 49486, 49489);
        container(49473, 7);
        container(49474, 400);
        container(19208, 26);
        client.loginState = 1;
        // "zzqx" matches nothing, while "b" matches both items; both cases must close the same
        // way.
        for (String query : new String[] {"zzqx", "b"}) {
            TradePostOffers.runSearch(client, query, SearchPrompt.SEARCH_FOR_BUY_ITEMS);
            type(query + "\n");
            // Enter closes the overlay (-1) and clears the typed text.
            assertEquals(-1, client.overlayId);
            assertEquals("", client.inputText);
            // A second Enter on the empty input sends nothing at all.
            type("\n");
            assertEquals(0, client.out.position);
        }
    }

    @Test
    void aSponsoredSlotTheServerSentIsChosenWithItsItemPriceAndAmount() {
        items("Dwarf remains", "Bronze dagger");
        widgets(24581, 24582, 24583);
        container(24572, 8);
        // The expiry is minutes since the epoch plus 30, so the slot has not yet expired.
        int expiry = (int) (System.currentTimeMillis() / 60000 + 30);
        // Subtype 12: cost 5, item 1 + 1, type code 10 (int amount), amount 3, int price 250, expiry.
        Buffer update = Fixtures.message(12, 5, 0, 2, 10, 0, 0, 0, 3, 0, 0, 0, 250,
                expiry >>> 24, expiry >> 16 & 255, expiry >> 8 & 255, expiry & 255);
        // The expiry goes out as a big-endian int in the last four bytes.
        TradePostOffers.handleUpdatePacket(client, update, update.payload.length);

        // 24583 is the slot's widget in the browse list.
        TradePostOffers.selectBrowseListing(client, out, 24583);
        // The buy carries the slot's item value 2, price 250 and amount 3.
        assertArrayEquals(new byte[]{(byte) 173, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, (byte) 250, 0, 0, 0, 3},
                sent());
    }
}
