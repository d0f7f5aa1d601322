/*
 * Tests the timer overlay drawn into a 512 by 100 raster. It covers server timers shown until they
 * run out, the timer group menu sending its states with an answer that switches spell delay timers
 * off and on, and the saved HP box style read back. setUp installs the raster, one empty font for
 * every slot, a fresh widget table holding the vengeance spell widget, and a fixed clock. tearDown
 * restores the static fonts and widgets.
 */
package render;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TimerOverlayTest {
    /**
     * The vengeance sprite is filled with pure green, so any raster pixel of that value shows the
     * icon was drawn.
     */
    private static final int VENGEANCE = 0x00ff00;
    private final int[] raster = new int[512 * 100];
    private final Client client = new Client(false, null);
    /**
     * The static fonts and widgets are saved when the test instance is built, so tearDown can
     * restore them.
     */
    private final BitmapFont[] fonts = Client.fonts;
    private final Widget[] widgets = Widget.widgets;

    @BeforeEach
    void setUp() {
        // The arguments are height 100 then width 512, matching the x + y * 512 lookups below.
        Canvas2.setTarget(100, 512, raster);
        BitmapFont font = new BitmapFont(false, "", null);
        Client.fonts = new BitmapFont[] {font, font, font, font};
        client.font = font;
        Widget.widgets = new Widget[65536];
        // The vengeance timer shows the sprite of spell widget 30306.
        Widget spell = Widget.widgets[30306] = new Widget();
        spell.sprite = new Sprite(8, 8);
        Arrays.fill(spell.sprite.pixels, VENGEANCE);
        // The timer sprite, the style sprite cache, the timers and the XP drop position are reset,
        // so no state carries over from another test.
        TimerOverlay.sprite = Sprite.EMPTY;
        OverlayStyle.spriteCache.clear();
        TimerOverlay.clearTimers();
        XpDropPosition.LEFT.apply();
        // A fixed clock makes each timer's end time a known offset from 1,000,000 ms.
        Client.currentTime = 1_000_000L;
    }

    @AfterEach
    void tearDown() {
        Client.fonts = fonts;
        Widget.widgets = widgets;
    }

    // Whether the vengeance icon is drawn by the timers drawn leftwards from x 500.
    private boolean vengeanceShown() {
        // The raster is cleared before each tick, so only the current frame's pixels count.
        Arrays.fill(raster, 0);
        TimerOverlay.tick(500, 10);
        return Arrays.stream(raster).anyMatch(p -> p == VENGEANCE);
    }

    @Test
    void aTimerFromTheServerShowsUntilItRunsOutAndIsThenRemoved() {
        // timer 1 (vengeance) for 20 x 300 ms
        TimerOverlay.startTimer(Fixtures.message(0, 1, 20));
        // 20 × 300 ms is 6000 ms, so at 5999 ms the timer is still shown.
        Client.currentTime += 5999;
        assertTrue(vengeanceShown());
        // At 6001 ms the timer has run out.
        Client.currentTime += 2;
        assertFalse(vengeanceShown());
        // Winding the clock back to the start does not bring the timer back, so it was removed and
        // not merely hidden.
        Client.currentTime -= 6001;
        assertFalse(vengeanceShown());
    }

    @Test
    void theGroupMenuSendsItsStatesAndTheAnswerSwitchesTheGroup() {
        // The toggles page's Timers line opens the menu as dialog 1.
        Widget timers = Widget.widgets[23175] = new Widget();
        timers.id = 23175;
        timers.actionType = 1;
        timers.tooltip = "Configure Timers";
        // The tooltip "Configure Timers" on button 23175 is what the menu action matches before it
        // writes the packet.
        Widget.menuAction(client, Widget.MENU_BUTTON, 23166, 23175);
        // The bytes begin with 190, and dialog id 1 appears as an int before four state bytes, all
        // 1.
        assertArrayEquals(new byte[] {(byte) 190, 6, 0, 0, 0, 1, 1, 1, 1, 1}, Arrays.copyOf(client.out.payload, client.out.position));

        TimerOverlay.startTimer(Fixtures.message(0, 1, 20));
        // option 4 (spell delays) off: the running vengeance timer goes, and a new one is ignored
        client.handleMessage(61, Fixtures.message(1, 0, 0, 0, 4, 0, 0, 0, 0), 9);
        // Switching the group off removed the running timer, not just its drawing.
        assertFalse(vengeanceShown());
        TimerOverlay.startTimer(Fixtures.message(0, 1, 20));
        assertFalse(vengeanceShown());

        // The last byte turns option 4 back on. The old timer is gone, so a new one is started to
        // show it draws again.
        client.handleMessage(61, Fixtures.message(1, 0, 0, 0, 4, 0, 0, 0, 1), 9);
        TimerOverlay.startTimer(Fixtures.message(0, 1, 20));
        assertTrue(vengeanceShown());
    }

    @Test
    void theSavedHpBoxStyleIsReadBackAtStartUp() {
        // The right-hand box of the dark style starts at x 376, the natural one 2 px further right.
        Settings.INSTANCE.put(SettingKey.HP_OVERLAY_STYLE, OverlayStyle.DARK.key);
        // loadSettings reads HP_OVERLAY_STYLE from the settings store, so the style comes from the
        // value just put.
        TimerOverlay.loadSettings();
        TimerOverlay.drawTimer(client, -1, 2, "Man", 5, 10);
        assertEquals(0x3a3a3a, raster[376 + 5 * 512]);

        Arrays.fill(raster, 0);
        Settings.INSTANCE.put(SettingKey.HP_OVERLAY_STYLE, OverlayStyle.NATURAL.key);
        TimerOverlay.loadSettings();
        TimerOverlay.drawTimer(client, -1, 2, "Man", 5, 10);
        // Under the natural style, x 376 is blank and its box begins at 378.
        assertEquals(0, raster[376 + 5 * 512]);
        assertEquals(0x2e2820, raster[378 + 5 * 512]);
    }
}
