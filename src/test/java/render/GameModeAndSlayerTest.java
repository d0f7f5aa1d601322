/*
 * Drives a Client through server messages, menu actions and typed keys, then checks widget text,
 * varps, chat lines and the bytes queued in client.out. Each test starts from a fresh Client on a
 * ClientTest.Host, and the first two also start from blanked widgets. The mode test sets
 * loginState to 1 and builds the mode interface before message 67 arrives. The tile test sets the
 * static Client.mapRegion and clears it in a finally block so later tests see no region.
 */
package render;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class GameModeAndSlayerTest {

    /**
     * One font instance fills all four slots, built with no archive, so the builders get a
     * full-length array without loading glyphs.
     */
    private static BitmapFont[] fonts() {
        BitmapFont font = new BitmapFont(false, "", null);
        return new BitmapFont[] {font, font, font, font};
    }

    @Test
    void theServersModeMaskSelectsTheFirstEnabledModeARowChoosesAnotherAndTheModesLevelStopsSpawning() {
        Fixtures.blankWidgets();
        Client client = new Client(false, new ClientTest.Host());
        client.loginState = 1;
        GameModeSelector.buildModeInterface(fonts());
        // GAME_MODE: Realism (bit 2) and Standard Ironman (bit 3), level 30.
        Buffer mode = Fixtures.message(0, 0, 0, 12, 30);
        // The mask byte 12 is binary 1100, which sets bits 2 and 3; the first of these, Realism,
        // is shown and varp 1333 becomes 1.
        client.handleMessage(67, mode, mode.payload.length);
        assertEquals("Realism", Widget.widgets[19756].text);
        assertEquals(1, client.varps[1333]);

        // The third mode's row (19765 + 10 x 2) selects it, and goes to the server.
        Widget row = Widget.widgets[19785];
        // Clicking the row for the third mode, which sits at 19765 + 10 × 2 = 19785.
        Widget.menuAction(client, Widget.MENU_BUTTON, 20070, row.id);
        assertEquals(2, client.varps[1333]);
        // Opcode 103 and two zero bytes, then the row id 19785 as a big-endian short.
        assertArrayEquals(new byte[] {103, 0, 0, (byte) (19785 >> 8), (byte) 19785}, Arrays.copyOf(client.out.payload, client.out.position));

        // The command is typed one character at a time, and the newline submits it.
        for (char key : "::item logs\n".toCharArray()) {
            client.typeKey(key);
        }
        assertEquals("You may not spawn items due to your account mode.", client.chatMessages[0]);
    }

    @Test
    void slayerTabsSwapTheirPageAndTheDropTablesGuideAsksForAllMonstersOrAnNpcs() {
        Fixtures.blankWidgets();
        Client client = new Client(false, new ClientTest.Host());
        client.font = fonts()[0];
        SlayerInterfaceBuilder.buildInterface(fonts());
        // Button 47006 swaps child 7 of the slayer root 47000 to page 42000.
        Widget.menuAction(client, Widget.MENU_BUTTON, 47000, 47006);
        assertEquals(42000, Widget.widgets[47000].childIds[7]);

        // Rewinding the buffer makes the next assertion see only what this click queues.
        client.out.position = 0;
        SlayerInterfaceBuilder.buildDropTablesInterface(fonts());
        Widget.menuAction(client, Widget.MENU_BUTTON, 59800, 59814);
        assertArrayEquals(new byte[] {(byte) 185, (byte) (7083 >> 8), (byte) 7083}, Arrays.copyOf(client.out.payload, client.out.position));

        // An NPC's "Drop-table" option: the flag off, then 170 sub 5 with its name and id.
        client.out.position = 0;
        // Slot 4 is the index that menuParam[0] names below.
        Npc guard = client.npcs[4] = new Npc();
        guard.definition = new NpcDefinition();
        guard.definition.name = "Guard";
        guard.definition.npcId = 1;
        guard.definition.interactable = true;
        client.menuText[0] = "Drop-table @yel@Guard";
        client.menuAction[0] = Client.MENU_NPC + 1;
        client.menuParam[0] = 4;
        client.doMenuAction(0);
        // After 185 with 7082, the 0 and 9 match the nine bytes that follow: sub 5, the five
        // letters, the terminator 10, and id 1 as a short.
        assertArrayEquals(new byte[] {(byte) 185, (byte) (7082 >> 8), (byte) 7082, (byte) 170, 0, 9, 5, 'G', 'u', 'a', 'r', 'd', 10, 0, 1},
                Arrays.copyOf(client.out.payload, client.out.position));
    }

    @Test
    void takingAGroundItemAndASceneOptionTellTheServerTheAbsoluteTile() {
        Client client = new Client(false, new ClientTest.Host());
        MapRegion region = Client.mapRegion = new MapRegion();
        region.baseX = 3200;
        region.baseY = 3200;
        try {
            // Take of item 2 on local tile (3, 5); option 1 of object 7 on local tile (4, 6).
            client.menuAction[0] = Client.MENU_ITEM;
            client.menuParam[0] = 2;
            // The local tile is packed with y above bit 7 and x in the low bits: 5 << 7 | 3 = 643.
            client.menuParam2[0] = 5 << 7 | 3;
            client.doMenuAction(0);
            client.menuAction[0] = Client.MENU_OBJECT + 1;
            client.menuParam[0] = 7;
            client.menuParam2[0] = 6 << 7 | 4;
            client.doMenuAction(0);
            // With base 3200, tile (3, 5) goes out as 0x0c83 = 3203 and 0x0c85 = 3205, and tile
            // (4, 6) as 3204 and 3206.
            assertArrayEquals(new byte[] {106, 0x0c, (byte) 0x83, 0x0c, (byte) 0x85, 0, 2, 108, 1, 0, 7, 0x0c, (byte) 0x84, 0x0c, (byte) 0x86, 1},
                    Arrays.copyOf(client.out.payload, client.out.position));
        } finally {
            Client.mapRegion = null;
        }
    }
}
