/*
 * Feeds SET_VALUE and POSITION messages to a Client and checks the labels they rewrite. Both tests
 * set the static Client.localPlayer and clear it in a finally block. The second test also restores
 * the key-remapping setting and the special-attack toggles.
 */
package render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MenuTabTest {

    @Test
    void theKillsRatioIsWorkedOutBeforeTheDeathsArrive() {
        Widget.widgets = new Widget[65536];
        // The only widget in the fresh array is the kills label.
        Widget kills = Widget.widgets[7332] = new Widget();
        kills.text = "Kills: 0";
        Client client = new Client(false, new ClientTest.Host());
        Client.localPlayer = new LocModel(0);
        try {
            // SET_VALUE: widget 7332, "7".
            Buffer value = Fixtures.message(7332 >> 8, 7332 & 255, '7', 10);
            client.handleMessage(71, value, value.payload.length);
            assertEquals("Kills: @gre@7", kills.text);
            // With no deaths yet, the ratio is kills over one: 7.0.
            assertEquals("7.0", Client.localPlayer.ratio);
        } finally {
            Client.localPlayer = null;
        }
    }

    @Test
    void theTogglesPageShowsTheSettingsReadBackOnceThereIsALocalPlayer() {
        Widget.widgets = new Widget[65536];
        Widget remapping = Widget.widgets[18961] = new Widget();
        remapping.text = "Key remapping: @red@Off";
        Widget tooltips = Widget.widgets[577] = new Widget();
        tooltips.text = "Style tooltips: @gre@On";
        Client client = new Client(false, new ClientTest.Host());
        // With no player, loadSettings and setToggles leave the labels as they were.
        Client.localPlayer = null;
        // Read back at start-up, before there is a player to write the labels for.
        Settings.INSTANCE.setBoolean(SettingKey.KEY_REMAPPING, true);
        HotkeyManager.loadSettings();
        SpecialAttack.setToggles(false, true);
        try {
            // The setting is now on, but the label still reads Off.
            assertEquals("Key remapping: @red@Off", remapping.text);
            // POSITION after the login: the local player is there.
            client.handleMessage(10, Fixtures.message(12, 128, 12, 128, 0, 12, 160, 12, 160), 9);
            assertEquals("Key remapping: @gre@On", remapping.text);
            assertEquals("Style tooltips: @red@Off", tooltips.text);
        } finally {
            // The settings are reset so later tests start with remapping off and both toggles on.
            Settings.INSTANCE.setBoolean(SettingKey.KEY_REMAPPING, false);
            HotkeyManager.loadSettings();
            SpecialAttack.setToggles(true, true);
            Client.localPlayer = null;
        }
    }
}
