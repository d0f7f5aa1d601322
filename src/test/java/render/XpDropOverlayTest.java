package render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class XpDropOverlayTest {
    private final int[] raster = new int[512 * 200];
    private final BitmapFont[] fonts = Client.fonts;
    private final Widget[] widgets = Widget.widgets;

    private static Sprite solid(int colour) {
        Sprite sprite = new Sprite(8, 8);
        Arrays.fill(sprite.pixels, colour);
        return sprite;
    }

    // The colour of skill n's icon.
    private static int icon(int skill) {
        return 0x100000 + skill;
    }

    @BeforeEach
    void setUp() {
        Canvas2.setTarget(200, 512, raster);
        BitmapFont font = new BitmapFont(false, "", null);
        Client.fonts = new BitmapFont[] {font, font, font, font};
        Widget.widgets = new Widget[65536];
        XpDropOverlay.icons = new Sprite[24];
        for (int i = 0; i < 24; i++) {
            XpDropOverlay.icons[i] = solid(icon(i));
        }
        XpDropOverlay.singleIcon = new Sprite[] {solid(1)};
        // Left: the panel is at y 23 and, with the counter only, 29 high.
        XpDropPosition.LEFT.apply();
        DropSize.MEDIUM.apply();
        DropStyle.DEFAULT.apply();
        XpDropDuration.THREE_SECS.apply();
        XpMode.TOTAL_XP.apply();
        DropBar.OFF.apply();
        XpDropGroup.ON.apply();
        XpDropOverlay.clearDrops();
        Client.currentTime = 1_000_000L;
    }

    // Other tests' clients must not find these fonts and widgets.
    @AfterEach
    void tearDown() {
        Client.fonts = fonts;
        Widget.widgets = widgets;
    }

    private void frames(int count) {
        for (int i = 0; i < count; i++) {
            Arrays.fill(raster, 0);
            XpDropOverlay.render(ScreenMode.FIXED, 0, 0, 512, 0, 512, 0, 0, false);
        }
    }

    private int pixel(int x, int y) {
        return raster[x + y * 512];
    }

    // SKILL: skill 3 at experience, level 1.
    private static void skill(Client client, int experience) {
        client.handleMessage(14, Fixtures.message(3, experience >> 24, experience >> 16 & 255, experience >> 8 & 255, experience & 255, 1), 6);
    }

    @Test
    void aDropFromTheServerRisesOutOfThePanelAndThePanelClosesOnceTheDurationHasRun() {
        // The skill tab's text gets the lines of the next level.
        Widget text = Widget.widgets[26511] = new Widget();
        text.text = "Strength XP: %2";
        // The session's first update only sets the skill's experience; the next drops the 50 gained.
        Client client = new Client(false, null);
        skill(client, SkillData.experience[3] + 300);
        frames(88);
        assertNotEquals(icon(3), pixel(5, 12));
        skill(client, SkillData.experience[3] + 50);
        assertEquals("Strength XP: %2\nNext Level At: %3\nRemaining XP: %4\n", text.text);
        // It starts at 115 + 29 = 144 and rises 1.5 px a frame: at 12 after 88 frames.
        frames(88);
        assertEquals(icon(3), pixel(5, 12));
        assertEquals(0, pixel(5, 11));
        frames(4);
        assertEquals(icon(3), pixel(5, 6));

        // Gone above the top; the panel stays for three seconds after the drop.
        frames(20);
        assertEquals(29, XpDropOverlay.getBarOffset());
        Client.currentTime += 3001;
        assertEquals(0, XpDropOverlay.getBarOffset());
        frames(1);
        assertEquals(0, Arrays.stream(raster).filter(p -> p != 0).count());
    }

    @Test
    void groupingPutsSkillsGainedTogetherInOneDrop() {
        XpDropOverlay.addDrop(5, 10);
        XpDropOverlay.addDrop(2, 10);
        frames(88);
        // Sorted by skill, one spacing (16) apart on one row.
        assertEquals(icon(2), pixel(5, 12));
        assertEquals(icon(5), pixel(21, 12));

        XpDropOverlay.clearDrops();
        XpDropGroup.OFF.apply();
        XpDropOverlay.addDrop(5, 10);
        XpDropOverlay.addDrop(2, 10);
        frames(96);
        // Each skill its own drop, the second one spacing lower.
        assertEquals(icon(5), pixel(5, 0));
        assertEquals(icon(2), pixel(5, 16));
    }

    @Test
    void theProgressBarShowsTheLastSkillsWayToItsNextLevel() {
        DropBar.RECENT_SKILL.apply();
        SkillData.experience[3] = 20;
        XpDropOverlay.addDrop(3, 20);
        assertEquals(38, XpDropOverlay.getBarOffset());
        frames(1);
        // 20 of the 83 XP to level 2 fill 28 of the bar's 120 px, which starts at x 8 under the
        // counter row.
        assertNotEquals(0, pixel(8 + 27, 52));
        assertEquals(0, pixel(8 + 28, 52));
    }

    @Test
    void aChosenSettingIsSavedAndReadBackAtTheNextStart() {
        XpDropOverlay.updateDrops();
        DropDownMenu menu = new DropDownMenu(22265, 100, 1, 100, new DropDownOption[0]);
        XpDropOverlay.selectOption(menu, 2);
        assertSame(DropSize.LARGEST, XpDropOverlay.size);

        DropSize.MEDIUM.apply();
        XpDropOverlay.updateDrops();
        XpDropOverlay.clearDrops();
        assertSame(DropSize.LARGEST, XpDropOverlay.size);
        assertEquals("Largest", menu.text);
    }

    @Test
    void aLegacyGroupingOffStaysOff() {
        Settings settings = Settings.INSTANCE;
        settings.getInt(SettingKey.XP_DROP_GROUP, 0, true);
        settings.setInt(SettingKey.XP_DROP_GROUP, 0);
        settings.setBoolean(SettingKey.DRAWXPGROUP, false);
        XpDropOverlay.updateDrops();
        assertSame(XpDropGroup.OFF, XpDropOverlay.group);
        assertEquals(XpDropGroup.OFF.id, settings.getInt(SettingKey.XP_DROP_GROUP, 0, true));
    }
}
