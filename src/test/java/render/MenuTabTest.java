package render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MenuTabTest {

    @Test
    void theKillsRatioIsWorkedOutBeforeTheDeathsArrive() {
        Widget.widgets = new Widget[65536];
        Widget kills = Widget.widgets[7332] = new Widget();
        kills.text = "Kills: 0";
        Client client = new Client(false, new ClientTest.Host());
        Client.localPlayer = new LocModel(0);
        try {
            // SET_VALUE: widget 7332, "7".
            Buffer value = Fixtures.message(7332 >> 8, 7332 & 255, '7', 10);
            client.handleMessage(71, value, value.payload.length);
            assertEquals("Kills: @gre@7", kills.text);
            assertEquals("7.0", Client.localPlayer.ratio);
        } finally {
            Client.localPlayer = null;
        }
    }
}
