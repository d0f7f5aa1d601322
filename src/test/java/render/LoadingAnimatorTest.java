/*
 * Tests how LoadingAnimator paints health bars for the NPC that a bar widget follows. A
 * ComponentCache update links a bar id to npc slot 7. Scene.readNpcs sets that NPC's hitpoints,
 * and each animator.update then sizes, colours and labels the bar's widgets. The widget array is
 * swapped for each test and restored afterwards.
 */
package render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LoadingAnimatorTest {
    /**
     * The array is captured when the test instance is created, before any test replaces
     * Widget.widgets.
     */
    private final Widget[] widgets = Widget.widgets;

    @AfterEach
    void tearDown() {
        Widget.widgets = widgets;
    }

    // The health bars' widgets 24081 to 24103 and npc 7, whose bars are in its colours.
    private static Client clientWithNpc7() {
        // Only widgets 24081 to 24103 exist in the fresh array, so any other widget the animator
        // touches would be null.
        Client client = new Client(false, null);
        Widget.widgets = new Widget[65536];
        for (int id = 24081; id <= 24103; id++) {
            Widget.widgets[id] = new Widget();
        }
        Npc npc = new Npc();
        npc.definition = new NpcDefinition();
        npc.definition.overlay = ColorScheme.TOTEMS_BAR;
        client.npcs[7] = npc;
        return client;
    }

    @Test
    void anNpcHealthBarShowsItsRatioInTheNpcsColours() {
        Client client = clientWithNpc7();
        Widget.widgets[24088].hidden = true;
        Widget.widgets[24085].width = 100;
        // NPCS: npc 7 (op 6) has 25 of 100 hitpoints.
        Buffer health = Fixtures.message(0, 7, 6, 0, 25, 0, 100);
        Scene.readNpcs(client, health, 7);

        // bar 24085 follows npc 7
        Buffer in = new Buffer(new byte[5]);
        in.writeByte(2);
        in.writeShort(24085);
        in.writeShort(7);
        in.position = 0;
        // Kind 2, then bar 24085 and npc 7 as shorts, five bytes in all.
        ComponentCache.handleUpdate(in, 5);
        new LoadingAnimator().update(client, 0, 0);

        // The fill is 25 / 100 of the 100-pixel bar width.
        assertEquals(25, Widget.widgets[24086].width);
        assertEquals(ColorScheme.TOTEMS_BAR.primaryColor, Widget.widgets[24086].color);
        assertEquals(ColorScheme.TOTEMS_BAR.secondaryColor, Widget.widgets[24085].color);
        assertEquals("25/100", Widget.widgets[24087].text);
    }

    @Test
    void aSmallBarThatBlinkedFullIsOpaqueAgainWhenItIsNoLongerFull() {
        Client client = clientWithNpc7();
        Widget.widgets[24093].width = 100;
        // The panel's first small bar 24093 follows npc 7: full, then 25 of 100.
        ComponentCache.handleUpdate(Fixtures.message(2, 24093 >> 8, 24093 & 255, 0, 7), 5);
        LoadingAnimator animator = new LoadingAnimator();
        Scene.readNpcs(client, Fixtures.message(0, 7, 6, 0, 100, 0, 100), 7);
        animator.update(client, 0, 0);
        // At full health the fill widget is set to transparency 255; once the NPC drops to 25 it
        // returns to 0.
        assertEquals(255, Widget.widgets[24094].transparency);

        Scene.readNpcs(client, Fixtures.message(0, 7, 6, 0, 25, 0, 100), 7);
        animator.update(client, 0, 0);
        assertEquals(25, Widget.widgets[24094].width);
        assertEquals(0, Widget.widgets[24094].transparency);
    }
}
