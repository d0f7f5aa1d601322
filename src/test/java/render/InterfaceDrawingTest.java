package render;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Interfaces built by the first commit's builders, drawn, hovered and clicked as the client does.
class InterfaceDrawingTest {
    private static final int ORANGE = 0xff981f;

    private BitmapFont[] fonts;
    private Client client;
    private int[] pixels;

    @BeforeEach
    void setUp(@TempDir Path dir) throws IOException {
        Fixtures.blankWidgets();
        Archive title = Fixtures.archive(dir.toFile(), Fixtures.TITLE);
        fonts = new BitmapFont[] {new BitmapFont(false, "p11_full", title), new BitmapFont(false, "p12_full", title),
                new BitmapFont(false, "b12_full", title), new BitmapFont(false, "q8_full", title)};
        client = new Client(false, null);
        client.font = fonts[1];
        pixels = new int[512 * 334];
        Canvas2.setTarget(334, 512, pixels);
    }

    // Whether a pixel of colour lies in the box from (left, top) to (right, bottom), exclusive.
    private boolean drawnIn(int colour, int left, int top, int right, int bottom) {
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                if (pixels[x + y * 512] == colour) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    void theBossKillLogDrawsWhereItsTreeSaysAndItsListScrollsInsideItsClip() {
        BossKillLog.buildBossKillLog(fonts);
        // A hook sits in the close pair's hidden slot at (466, 28), moved by (2, 3); it still runs
        // every frame.
        int[] ran = new int[3];
        Widget hook = new Widget() {
            @Override
            public boolean update(Client client, int x, int y) {
                ran[0]++;
                ran[1] = x;
                ran[2] = y;
                return false;
            }
        };
        Widget.widgets[60500] = hook;
        Widget pair = Widget.widgets[58522];
        pair.hidden = true;
        Widget.add(1, pair);
        Widget.addChildAt(60500, 2, 3, 0, pair);

        Widget.drawInterface(client, 25300, 0, 0, -1, -1);

        // The title is centred on x 255 with its top at y 28; row 0's number starts at the list's
        // left (31) on y 58 + 21.
        int half = fonts[2].taggedStringWidth("Boss Kill Log") / 2;
        assertTrue(drawnIn(ORANGE, 255 - half, 28, 255 + half + 2, 28 + fonts[2].maxHeight + 4));
        assertFalse(drawnIn(ORANGE, 0, 28, 255 - half - 1, 40));
        assertTrue(drawnIn(ORANGE, 31, 79, 31 + fonts[1].taggedStringWidth("0") + 2, 79 + fonts[1].maxHeight + 4));
        assertArrayEquals(new int[] {1, 468, 31}, ran);
        // The scroll bar stands right of the 435 px list.
        assertEquals(0x4d4233, pixels[470 + 60 * 512]);

        // Scrolled down by 30, the header (at list y 1) moves above the list's top and is cut off
        // there, and the row numbers come up under it.
        Arrays.fill(pixels, 0);
        Widget.widgets[25304].scrollY = 30;
        Widget.drawInterface(client, 25300, 0, 0, -1, -1);
        assertFalse(drawnIn(ORANGE, 31, 0, 200, 58));
        assertFalse(drawnIn(ORANGE, 45, 58, 200, 70));
        assertTrue(drawnIn(ORANGE, 31, 58, 45, 78));
    }

    @Test
    void aHoveredBoxTakesItsHoverColourAndIsTheMenusTopEntryAndItsPackageGoesToTheCart() {
        CreditsStore.buildCreditsInterface(fonts);
        // The first package's box, 83 x 90, lies at (107, 7) of the tab placed at (9, 74).
        Widget.drawInterface(client, 23420, 0, 0, -1, -1);
        assertEquals(5195579, pixels[120 + 130 * 512]);
        Widget.drawInterface(client, 23420, 0, 0, 120, 130);
        assertEquals(5853254, pixels[120 + 130 * 512]);

        client.menuCount = 1;
        Widget.addMenuEntries(client, 23420, 0, 0, 120, 130);
        assertEquals(2, client.menuCount);
        assertEquals("Buy 50 credits", client.menuText[1]);
        assertEquals(Widget.MENU_BUTTON, client.menuAction[1]);
        assertEquals(23434, client.menuParam2[1]);
        // The frame's own action type, without a tooltip, does nothing: clicks beside the box are
        // not sent.
        assertFalse(Widget.click(client, 23420, 0, 0, 20, 320));
        assertTrue(Widget.menuAction(client, client.menuAction[1], client.menuParam[1], client.menuParam2[1]));
        assertTrue(Widget.menuAction(client, Widget.MENU_BUTTON, 23420, 23434));
        assertEquals("$10", Widget.widgets[25170].text);
        assertEquals(0, client.out.position);

        // "Pay in OSRS" (25171) sends the checkout with dollars and credits; once the cart's row
        // is deleted (25151) the cart is empty.
        Widget.menuAction(client, Widget.MENU_BUTTON, 23420, 25171);
        client.out.position = 2;
        assertEquals("btkjshda 10:100 osrs", client.out.readString());
        Widget.menuAction(client, Widget.MENU_BUTTON, 23420, 25151);
        Widget.menuAction(client, Widget.MENU_BUTTON, 23420, 25172);
        assertEquals("Your cart is empty!", client.chatMessages[0]);
    }

    @Test
    void aDropdownOpensOnItsHeaderAndTheChosenOptionBecomesTheHeader() {
        LeagueInterfaces.buildInterfaces(fonts);
        DropDownMenu type = (DropDownMenu) Widget.widgets[23665];

        // The league type dropdown sits at (127, 57) in 23660, with 16 px rows below its header.
        assertTrue(Widget.click(client, 23660, 0, 0, 130, 60));
        assertTrue(type.selected);
        Widget.drawInterface(client, 23660, 0, 0, 130, 73 + 2 * 16 + 4);
        assertTrue(drawnIn(6904630, 128, 73 + 2 * 16, 127 + 89, 73 + 3 * 16));

        assertTrue(Widget.click(client, 23660, 0, 0, 130, 73 + 2 * 16 + 4));
        assertEquals("Main NH", type.text);
        assertFalse(type.selected);
    }

    @Test
    void theRecentMatchesListScrollsDownToItsLastRow() {
        LeagueInterfaces.buildInterfaces(fonts);
        Widget matches = Widget.widgets[23750];
        // Row 29's picture, the list's last child but four, ends 32 px below its y.
        assertTrue(matches.childY[matches.childIds.length - 5] + 32 <= matches.scrollHeight);
    }

    @Test
    void aBoldHeadingInsideALineIsDrawnBoldWithItsBodyOnTheNextLine() {
        LeagueInterfaces.buildInterfaces(fonts);
        Widget.widgetFonts = fonts;
        // The rewards tab's first place, "#1\boldNo Winners yet", centred in its text, drawn at
        // (80, 79) of a root of its own.
        Widget place = Widget.widgets[24366];
        Widget.add(1, Widget.createWidget(700));
        Widget.addChildAt(24366, 80, 79, 0, Widget.widgets[700]);
        Widget.drawInterface(client, 700, 0, 0, -1, -1);
        int centre = 80 + place.width / 2;
        int heading = fonts[2].taggedStringWidth("#1") / 2 + 2;
        int top = 79 - fonts[2].maxHeight;
        int next = 79 + place.font.maxHeight + 2;
        assertTrue(drawnIn(ORANGE, centre - heading, top, centre + heading, next));
        assertFalse(drawnIn(ORANGE, 40, top, centre - heading, next));
        assertTrue(drawnIn(ORANGE, centre - 30, next, centre - heading, next + fonts[2].maxHeight + 4));
    }

    @Test
    void theMagicDamageBonusTakesTheCombatBonusKindsDelta() {
        // BONUS: the magic damage line (widget 19140, shown by 19139) at 5, then kind 4.
        Buffer line = Fixtures.message(19140 >> 8, 19140 & 255, 0, 0, 0, 5);
        client.handleMessage(15, line, line.payload.length);
        Buffer kind = Fixtures.message(0, 4, 0, 0, 0, 0);
        client.handleMessage(15, kind, kind.payload.length);
        assertEquals("Magic damage: +7.5%", Widget.widgets[19139].text);
        assertNull(Widget.widgets[19138].text);
    }

    @Test
    void aToggleButtonSetsItsVarpAndGoesToTheServerAndCloseClosesTheInterface() {
        Widget root = Widget.createWidget(700);
        Widget.add(2, root);
        // Shows picture 2 rather than 1 while varp 300 is 1; action type 4 toggles it.
        Widget.addSpriteButton(701, 700, 1, 2, "Interfaces/Duel/IMAGE", 20, 20, "Toggle", 1, 4, 300);
        Widget.addChildAt(701, 10, 10, 0, root);
        Widget.addCloseButton(702, "Interfaces/Duel/IMAGE");
        Widget.widgets[702].width = Widget.widgets[702].height = 16;
        Widget.addChildAt(702, 40, 10, 1, root);
        Sprite off = new Sprite(20, 20);
        Sprite on = new Sprite(20, 20);
        Arrays.fill(off.pixels, 0x0000ff);
        Arrays.fill(on.pixels, 0x00ff00);
        Widget.widgets[701].sprite = off;
        Widget.widgets[701].altSprite = on;
        client.openInterfaceId = 700;

        Widget.addMenuEntries(client, 700, 0, 0, 15, 15);
        assertEquals("Toggle", client.menuText[client.menuCount - 1]);
        assertTrue(Widget.click(client, 700, 0, 0, 15, 15));
        assertEquals(1, client.varps[300]);
        assertArrayEquals(new byte[] {103, 0, 0, 2, (byte) 189}, Arrays.copyOf(client.out.payload, 5));
        Widget.drawInterface(client, 700, 0, 0, -1, -1);
        assertEquals(0x00ff00, pixels[15 + 15 * 512]);

        assertTrue(Widget.click(client, 700, 0, 0, 15, 15));
        assertEquals(0, client.varps[300]);

        assertTrue(Widget.click(client, 700, 0, 0, 45, 15));
        assertEquals(-1, client.openInterfaceId);
    }

    @Test
    void aMakeMenusOptionOnTheServersItemGoesToTheServer() {
        Widget.widgets[1119].type = 2;
        ItemLabels.initMakeMenus();
        // ITEMS: grid 1119 holds item 2 (stored 3), one of it.
        Buffer items = Fixtures.message(1119 >> 8, 1119 & 255, 0, 3, 1);
        Widget.widgets[1119].itemIds = new int[5];
        Widget.widgets[1119].itemCounts = new int[5];
        client.handleMessage(69, items, items.payload.length);
        assertEquals(3, Widget.widgets[1119].itemIds[0]);

        client.menuAction[0] = Widget.MENU_OPTION + 1;
        client.menuParam[0] = 0;
        client.menuParam2[0] = 1119;
        client.doMenuAction(0);
        assertArrayEquals(new byte[] {107, (byte) (1119 >> 8), (byte) 1119, 0, 0, 0, 2, 1}, Arrays.copyOf(client.out.payload, client.out.position));
    }

    @Test
    void aStackableItemsIconIsBuiltAgainForEachNewAmount(@TempDir Path dir) throws IOException {
        // The stand-in Feather (item 4) stacks and shows Logs (item 3) from 50 up; empty models
        // let their icons be drawn and cached.
        ItemDefinition.loadDefinitions(Fixtures.archive(dir.toFile(), 2));
        ItemDefinition.modelCache.put(new Model(new Model[0]), 4);
        ItemDefinition.modelCache.put(new Model(new Model[0]), 3);
        Widget.widgetFonts = fonts;
        Widget grid = Widget.widgets[3214];
        grid.type = 2;
        grid.width = 4;
        grid.height = 7;
        grid.itemIds = new int[28];
        grid.itemCounts = new int[28];
        for (int amount : new int[] {5, 7, 60, 3}) {
            Buffer items = Fixtures.message(3214 >> 8, 3214 & 255, 0, 5, amount);
            client.handleMessage(69, items, items.payload.length);
            Arrays.fill(pixels, 0);
            Widget.drawInterface(client, 3214, 0, 0, -1, -1);
            assertTrue(drawnIn(0xffff00, 0, 0, 32, 12), "amount " + amount);
            assertEquals(amount, ItemDefinition.createStackSprite(4, amount, 0).fullHeight);
        }
    }
}
