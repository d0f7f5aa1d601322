/*
 * Checks that moving an F-key binding between tab dropdowns clears the old dropdown, makes the key
 * open the new tab, and saves bindings that match the display. The test builds the fourteen
 * dropdowns itself, runs the moves through HotkeyManager, and reads personal.dat back through
 * SettingsTest.open.
 */
package render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;

class HotkeyManagerTest {

    private static String shown(int dropdown) {
        return ((DropDownMenu) Widget.widgets[dropdown]).text;
    }

    @Test
    void aBoundKeyOpensItsTabAndTheSavedBindingsMatchWhatShows() throws ReflectiveOperationException {
        // A fresh widget array holds only the dropdowns 28668 to 28681, each offering None, F1 to
        // F12 and Esc.
        Widget.widgets = new Widget[65536];
        DropDownOption[] keys = new DropDownOption[14];
        for (int option = 0; option < keys.length; option++) {
            keys[option] = new DropDownOption(option, option == 0 ? "None" : option == 13 ? "Esc" : "F" + option);
        }
        for (int dropdown = 28668; dropdown <= 28681; dropdown++) {
            new DropDownMenu(dropdown, 100, 1, 100, keys);
        }
        new Client(false, new ClientTest.Host());
        boolean closeEsc = Settings.INSTANCE.getBoolean(SettingKey.CLOSE_ESC, true, false);
        HotkeyManager.reloadHotkeys();
        assertEquals("F1", shown(28671));

        // F1 moves from the inventory (28671) to the skills tab (28669), then on to prayer (28673).
        HotkeyManager.bindHotkey(28669, 1, false);
        assertEquals("None", shown(28671));
        // 112 is the AWT key code for F1.
        HotkeyManager.handleFunctionKey(112);
        assertEquals(1, Client.sideTab);
        HotkeyManager.bindHotkey(28673, 1, false);
        assertEquals("None", shown(28669));
        HotkeyManager.handleFunctionKey(112);
        assertEquals(5, Client.sideTab);

        // What the next start reads back: skills lost its key, prayer has F1.
        Map saved = SettingsTest.open(MusicPlayer.getBaseDir() + "personal.dat")
                .getMap(SettingKey.HOTKEY_SETTINGS, new ConcurrentHashMap());
        assertEquals(0, ((List) saved.get(28669)).get(2));
        // Prayer's saved entry pairs the F1 key code 112 with the tab number 5 that the key
        // opened.
        assertEquals(List.of(112, 5, 1), saved.get(28673));
        HotkeyManager.reloadHotkeys();
        HotkeyManager.setCloseEscEnabled(closeEsc);
    }
}
