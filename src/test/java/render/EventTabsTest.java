/*
 * Tests the events tab on a fresh set of blank widgets. One test sends a broadcast that creates a
 * timed event entry whose state follows the real clock. Others check the preference rows that list
 * event groups and toggle their settings, and the home teleport names sent by the server. Packet
 * times are half-seconds counted from Client.currentTime, so the first test sleeps in real time
 * and calls tick to move the client's clock.
 */
package render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EventTabsTest {
    private Client client;

    @BeforeEach
    void setUp() {
        Fixtures.blankWidgets();
        client = new Client(false, new ClientTest.Host());
    }

    // The client's clock is the real one: a running client sets it every tick.
    private static void tick() {
        Client.currentTime = System.currentTimeMillis();
    }

    @Test
    void aKingOfTheHillLightsTheEventsTabBeforeItStartsUntilItEnds() throws InterruptedException {
        // Each source widget gets its own sprite so assertSame can tell which one widget 25236
        // received.
        Sprite lit = Widget.widgets[251].sprite = new Sprite(1, 1);
        Sprite unlit = Widget.widgets[25232].sprite = new Sprite(1, 1);
        // eventEntries is static, so entries left by other tests are cleared first.
        EventTabs.eventEntries.clear();
        tick();

        // No text (0x10); the event in 2 half-seconds (0x02 with a u8 offset, one show time),
        // topic 17, and one detail line with the end 4 half-seconds away (0x20).
        Buffer packet = new Buffer(new byte[64]);
        packet.writeByte(0x10 | 0x02 | 0x04 | 0x20);
        packet.writeShort(20);
        packet.writeByte(0x02);
        packet.writeByte(2);
        packet.writeByte(1);
        packet.writeShort(0);
        packet.writeByte(17);
        packet.writeByte(0x11);
        packet.writeString("Hill: Edgeville");
        packet.writeShort(4);
        packet.position = 0;
        Broadcasts.handleBroadcastPacket(client, packet);

        EventEntry entry = (EventEntry) EventTabs.eventEntries.get(0);
        assertEquals(EventState.UPCOMING, entry.getState());
        KothUpdater updater = new KothUpdater();
        // -1 puts the next check in the past, so this update call checks at once.
        KothUpdater.nextCheck = -1L;
        updater.update(client, 0, 0);
        assertSame(lit, Widget.widgets[25236].sprite);

        // 1.1 s is past the start, 2 half-seconds after the packet.
        Thread.sleep(1100);
        tick();
        assertEquals(EventState.ACTIVE, entry.getState());
        // The clock is now about 2.1 s after the packet, past the end 4 half-seconds away, so the
        // update unlights the tab and the entry is removed.
        Thread.sleep(1000);
        tick();
        updater.update(client, 0, 0);
        assertSame(unlit, Widget.widgets[25236].sprite);
        assertEquals(0, EventTabs.eventEntries.size());
    }

    @Test
    void aPreferenceRowListsEveryEventGroupAndTogglesItsSetting() {
        Widget.widgets[MenuTab.EVENTS.componentId].setChildCount(2);
        Widget.widgets[MenuTab.EVENTS.componentId].childIds[1] = 19491;
        Widget rows = Widget.widgets[26400];
        rows.setChildCount(12);
        for (int row = 0; row < 12; row++) {
            rows.childIds[row] = 26401 + row;
        }
        SettingKey clanWars = SettingKey.EVENT_CLAN_WARS;
        // Read first, so the test holds whichever value earlier runs left in the settings.
        boolean before = Settings.INSTANCE.getBoolean(clanWars, true, false);

        // The Prefs button, then the first group's row.
        Widget.widgets[19496].actionType = 1;
        Widget.widgets[19496].tooltip = "Prefs";
        Widget.menuAction(client, Widget.MENU_BUTTON, 19490, 19496);
        // Row 0 is left alone; the groups follow by name, Clan Wars first.
        assertEquals("Clan Wars: " + (before ? "@gre@On" : "@red@Off"), Widget.widgets[26402].text);
        assertTrue(Widget.widgets[26410].text.startsWith("Treasure Key: "));

        Widget.widgets[26402].actionType = 1;
        Widget.widgets[26402].tooltip = "Toggle";
        Widget.menuAction(client, Widget.MENU_BUTTON, 19490, 26402);
        assertEquals(!before, Settings.INSTANCE.getBoolean(clanWars, true, false));
        assertEquals("Clan Wars: " + (before ? "@red@Off" : "@gre@On"), Widget.widgets[26402].text);
        EventTabs.onEntryClicked(0);
    }

    @Test
    void theHomeTeleportNamesFromTheServerGiveEachRowItsOwnName() {
        // TELEPORT_NAMES: Home, then Edge and Camp for the first two rows; the third is absent.
        Buffer names = Fixtures.message(4, 1, 'H', 'o', 'm', 'e', 10, 1, 'E', 'd', 'g', 'e', 10, 1, 'C', 'a', 'm', 'p', 10, 0);
        // The length is the whole 20-byte payload: 4, then three 1-prefixed names of 4 letters
        // plus a newline, then 0.
        client.handleMessage(60, names, names.payload.length);
        assertEquals("Cast @gre@Edge Teleport", Widget.widgets[19107].tooltip);
        assertEquals("Cast @gre@Camp Teleport", Widget.widgets[19110].tooltip);
        // With no name sent for it, the third row is hidden.
        assertTrue(Widget.widgets[19113].hidden);
    }
}
