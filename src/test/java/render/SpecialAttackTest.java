/*
 * Tests the special attack bar and its tooltip toggle. Server messages 57 and 72 choose which
 * weapon interface's bar is shown and fill it, and setSpecial then lights the orb and recolours
 * the text. The toggle menu writes its state to a buffer, and the dialog answer hides the tooltip
 * widgets and stores the setting. setUp swaps Widget.widgets for a fresh table and tearDown puts
 * back the one saved at construction.
 */
package render;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SpecialAttackTest {
    // The root and text widget of each weapon interface's bar.
    private static final int[][] BARS = {{12323, 12335}, {7549, 7561}, {7524, 7536}, {7599, 7611}, {8493, 8505},
        {7499, 7511}, {7474, 7486}, {7674, 7686}, {7574, 7586}, {7624, 7636}, {7800, 7812}, {7699, 7711}, {7649, 7661}};
    /**
     * The orb's two sprites are compared by identity with assertSame, so each needs its own
     * instance.
     */
    private final Sprite lit = new Sprite(1, 1);
    private final Sprite unlit = new Sprite(1, 1);
    private final Widget[] widgets = Widget.widgets;

    @BeforeEach
    void setUp() {
        // Each bar spans root to text: root, orb at root + 1, ten segments from root + 2 to root +
        // 11, and text at root + 12. For the first bar that is 12323 to 12335.
        Widget.widgets = new Widget[65536];
        for (int[] bar : BARS) {
            for (int id = bar[0]; id <= bar[1]; id++) {
                Widget.widgets[id] = new Widget();
            }
        }
        // Widgets 19000 to 21999 exist because the tooltip answer hides widgets in that range,
        // such as 20001 and 21100.
        for (int id = 19000; id < 22000; id++) {
            Widget.widgets[id] = new Widget();
        }
        Widget orb = Widget.widgets[12324];
        orb.type = 5;
        orb.sprite = lit;
        orb.altSprite = unlit;
    }

    @AfterEach
    void tearDown() {
        Widget.widgets = widgets;
    }

    @Test
    void theServersUpdateSelectsTheBarAndTheEnergyFillsIt() {
        // drain 50%, the bar of interface 12323
        Client client = new Client(false, null);
        // The last four bytes, 0x30 and 0x23, form the int 0x3023, which is 12323, the root of the
        // first bar.
        client.handleMessage(57, Fixtures.message(50, 0, 0, 0x30, 0x23), 5);
        // SPECIAL_ENERGY: not highlighted, 45.50%.
        client.handleMessage(72, Fixtures.message(0, 4550 >> 8, 4550 & 255), 3);

        // 4550 hundredths is 45.50%, and the text shows it cut down to the whole 45.
        assertEquals("@bla@   Special Attack: 45%", Widget.widgets[12335].text);
        for (int segment = 1; segment <= 10; segment++) {
            // At 45%, segments 1 to 4 get transparency 500 and segments 5 to 10 get 0.
            assertEquals(segment <= 4 ? 500 : 0, Widget.widgets[12324 + segment].transparency);
        }
        // 45% is less than the drain: the orb is not lit
        assertSame(unlit, Widget.widgets[12324].sprite);
        assertFalse(Widget.widgets[12323].locked);
        // Only the selected bar is unlocked, and the root of every other bar stays locked.
        assertTrue(Widget.widgets[7549].locked);

        // 5000 is 50%, equal to the drain, so the orb lights; the highlighted flag turns the text
        // @yel@.
        SpecialAttack.setSpecial(true, 5000);
        assertSame(lit, Widget.widgets[12324].sprite);
        assertEquals("@yel@   Special Attack: 50%", Widget.widgets[12335].text);
    }

    @Test
    void theTooltipsMenuSendsItsStateAndTheAnswerHidesTheTooltips() {
        SpecialAttack.setToggles(true, false);
        Buffer out = new Buffer(new byte[16]);
        SpecialAttack.openToggleMenu(out, 9);
        // The bytes begin with 190, and the menu id 9 appears as a big-endian int ahead of a
        // single state byte.
        assertArrayEquals(new byte[] {(byte) 190, 3, 0, 0, 0, 9, 1}, Arrays.copyOf(out.payload, out.position));

        OptionDialog.handleDialogResponse(Fixtures.message(9, 0, 0, 0, 1, 0, 0, 0, 0));
        assertFalse(SpecialAttack.toggleOn);
        assertTrue(Widget.widgets[20001].hidden);
        assertTrue(Widget.widgets[21100].hidden);
        // The setting is read with default true, so false can only come from a stored value.
        assertFalse(Settings.INSTANCE.getBoolean(SettingKey.STYLE_TOOLTIPS, true, false));
    }
}
