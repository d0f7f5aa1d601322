package render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// In package render because ItemLabels.initMakeMenus, one of the calls it runs, is package-private.
class InterfaceDataTest {

    private static final int INTERFACES = 3;

    // The calls start-up and logout leave out for want of their interfaces run on the stand-in
    // cache's interface archive as Widget.load reads it.
    @Test
    void theLeftOutCallsRunOnTheGeneratedInterfaces(@TempDir Path dir) throws IOException {
        Archive media = Fixtures.archive(dir.toFile(), Fixtures.MEDIA);
        Client client = new Client(false, new ClientTest.Host());
        Widget.spriteArchive = media;
        Widget.load(Fixtures.archive(dir.toFile(), INTERFACES), new BitmapFont[4]);

        InterfaceLoader.initMagicSpells(media, new BitmapFont[4]);
        InterfaceLoader.initSpellSlots();
        InterfaceLoader.initAltSpellSlots();
        InterfaceLoader.initThirdSpellSlots();
        InterfaceLoader.initNormalSpellSlots();
        ItemLabels.initMakeMenus();
        HotkeyManager.applyHotkeys();
        BankTabs.reset();
        ClanChat.reset();
        TradePostOffers.reset();
        EventTabs.showDefault(client);

        // The autocast panel's 16 spells plus the four surges initNormalSpellSlots adds.
        assertEquals(20, Widget.widgets[1829].childIds.length);
        assertEquals("Make-All", Widget.widgets[1123].actions[3]);
        assertEquals("Clan Chat (0/400)", Widget.widgets[18138].text);
        assertEquals(42903, Widget.widgets[42033].childIds[2]);
        assertEquals(19061, Widget.widgets[19037].childIds[8]);
        assertEquals(19037, client.tabInterfaces[9]);
        // The hotkey dropdowns, made by Widget.load from their records: "None", F1..F12 and "ESC".
        for (int id = 28668; id <= 28680; id++) {
            assertEquals(14, ((DropDownMenu) Widget.widgets[id]).options.length);
        }
    }
}
