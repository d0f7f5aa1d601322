package render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MenuTabTest {

    @Test
    void theKillsRatioIsWorkedOutBeforeTheDeathsArrive() {
        Widget.widgets = new Widget[65536];
        Widget kills = Widget.widgets[7332] = new Widget();
        kills.text = "Kills: 0";
        new Client(false, new ClientTest.Host());
        Client.localPlayer = new LocModel(0);
        try {
            MenuTab.setComponentValue("7", 7332, true);
            assertEquals("Kills: @gre@7", kills.text);
            assertEquals("7.0", Client.localPlayer.ratio);
        } finally {
            Client.localPlayer = null;
        }
    }
}
