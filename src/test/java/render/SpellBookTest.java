package render;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpellBookTest {

    // Each rune of a spell is checked as "the count of that rune in the inventory (3214) is above
    // count - 1", and the spell itself as "Magic is above level - 1".
    @Test
    void spellsCheckEachRuneAgainstTheInventory(@TempDir Path dir) throws IOException {
        Fixtures.blankWidgets();
        InterfaceLoader.initMagicSpells(Fixtures.archive(dir.toFile(), Fixtures.MEDIA), new BitmapFont[4]);

        // Wind Strike, the first definition: one air and one mind rune, icons 51002 and 51004.
        assertEquals(48201, Widget.widgets[1152].linkedId);
        Widget air = Widget.widgets[48205];
        assertEquals("%1/1", air.text);
        assertEquals(0, air.requirementValues[0]);
        assertArrayEquals(new int[] {4, 3214, 556, 0}, air.requirementSets[0]);
        assertArrayEquals(new int[] {4, 3214, 558, 0}, Widget.widgets[48206].requirementSets[0]);
        assertEquals(51002, Widget.widgets[48201].childIds[3]);
        assertEquals(51004, Widget.widgets[48201].childIds[4]);
        assertEquals("Level 1: Wind Strike", Widget.widgets[48203].text);

        // Teleother Camelot, the last: two lines of description take the taller box.
        assertEquals(48791, Widget.widgets[12455].linkedId);
        assertEquals(93, Widget.widgets[48791].height);
        assertEquals("%1/2", Widget.widgets[48796].text);

        // Kourend: four water runes (the icon's rune) and five fire runes, then the level.
        Widget kourend = Widget.widgets[48130];
        assertArrayEquals(new int[] {4, 3214, 555, 0}, kourend.requirementSets[2]);
        assertArrayEquals(new int[] {4, 3214, 554, 0}, kourend.requirementSets[3]);
        assertEquals(4, kourend.requirementValues[3]);
        assertArrayEquals(new int[] {1, 6, 0}, kourend.requirementSets[4]);
    }
}
