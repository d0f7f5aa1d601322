package render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RasterTest {

    @Test
    void fillPartlyOutsideTheClipWritesOnlyInsideIt() {
        int[] target = new int[8 * 6];
        Canvas2.setTarget(6, 8, target);
        // left 2, top 1, right 6, bottom 4: right and bottom are exclusive.
        Canvas2.setClip(2, 1, 6, 4);
        Canvas2.fillRect(10, -2, -3, 0x123456, 20);
        for (int y = 0; y < 6; y++) {
            for (int x = 0; x < 8; x++) {
                boolean inside = x >= 2 && x < 6 && y >= 1 && y < 4;
                assertEquals(inside ? 0x123456 : 0, target[x + y * 8], "pixel " + x + "," + y);
            }
        }
    }

    @Test
    void bufferIsPresentedWithItsTopLeftAtRowYColumnX() {
        Actor2 buffer = new Actor2(null, 3, 2);
        for (int i = 0; i < buffer.pixels.length; i++) {
            buffer.pixels[i] = i + 1;
        }
        int[] frame = new int[10 * 8];
        buffer.draw(5, 1, frame, 10, 8);
        assertEquals(1, frame[1 + 5 * 10]);
        assertEquals(6, frame[3 + 6 * 10]);
        assertEquals(0, frame[5 + 1 * 10]);
        // Placed at the frame's last row and column, only the buffer's first pixel lands.
        frame = new int[10 * 8];
        buffer.draw(7, 9, frame, 10, 8);
        assertEquals(1, frame[9 + 7 * 10]);
        assertEquals(1, java.util.Arrays.stream(frame).filter(p -> p != 0).count());
        // The image handed to Graphics.drawImage shows what was drawn into pixels.
        assertEquals(6, buffer.image.getRGB(2, 1) & 0xffffff);
    }

    @Test
    void spriteDrawnThroughAClipLandsAtItsOffsetAndStaysInsideTheClip() {
        Sprite sprite = new Sprite(4, 3);
        for (int i = 0; i < sprite.pixels.length; i++) {
            sprite.pixels[i] = 0x100 + i;
        }
        // Pixel 0 is transparent and must leave the canvas as it was.
        sprite.pixels[5] = 0;
        sprite.offsetX = 1;
        sprite.offsetY = 2;
        int[] target = new int[10 * 8];
        target[4 + 4 * 10] = 0x777;
        Canvas2.setTarget(8, 10, target);
        Canvas2.setClip(0, 0, 5, 6);
        // Drawn at (2, 1) plus the offset (1, 2): top-left at x 3, y 3; the clip cuts columns 5
        // and 6, so only sprite columns 0 and 1 show.
        sprite.draw(2, 1);
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 10; x++) {
                int expected = 0;
                if (x >= 3 && x < 5 && y >= 3 && y < 6) {
                    expected = 0x100 + (x - 3) + (y - 3) * 4;
                }
                if (x == 4 && y == 4) {
                    expected = 0x777;
                }
                assertEquals(expected, target[x + y * 10], "pixel " + x + "," + y);
            }
        }
    }

    // A colour tag takes no width and turns the text after it that colour, centred or not; the
    // strikethrough tag is not drawn as text.
    @Test
    void aTaggedStringMeasuresWithoutItsTagsAndDrawsInTheTagsColour(@org.junit.jupiter.api.io.TempDir java.io.File dir) throws Exception {
        BitmapFont font = new BitmapFont(false, "p12_full", Fixtures.archive(dir, Fixtures.TITLE));
        assertEquals(font.stringWidth("Ab"), font.taggedStringWidth("@red@Ab"));
        for (boolean centred : new boolean[] {false, true}) {
            int[] target = new int[60 * 20];
            Canvas2.setTarget(20, 60, target);
            if (centred) {
                font.drawTaggedStringCenter(0xffffff, "@red@Ab", 15, 30);
            } else {
                font.drawTaggedText(false, false, false, 2, 0xffffff, "@red@Ab", 15);
            }
            long red = java.util.Arrays.stream(target).filter(p -> p == 0xff0000).count();
            long other = java.util.Arrays.stream(target).filter(p -> p != 0 && p != 0xff0000).count();
            assertTrue(red > 0);
            assertEquals(0, other);
        }
        int[] struck = new int[60 * 20];
        Canvas2.setTarget(20, 60, struck);
        font.drawTaggedText(false, false, false, 2, 0xffffff, "@str@Ab", 15);
        for (int p = 0; p < struck.length; p++) {
            assertTrue(p % 60 < 2 + font.stringWidth("Ab") || struck[p] != 0xffffff);
        }
    }
}
