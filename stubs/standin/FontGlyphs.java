/*
 * Stand-in: part of the stand-in cache generator (the game's own fonts are not here). Draws the
 * 256 glyphs that render.BitmapFont reads from a JDK font, so text on screen is readable.
 */
package standin;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * Each glyph is cropped to its ink: BitmapFont adds its own one-pixel side padding, and places a
 * glyph at its y offset below the line top, so the offset is measured from the font's ascent
 * line. Pixels are 1 where inked (BitmapFont draws every non-zero byte).
 */
final class FontGlyphs {
    private FontGlyphs() {
    }

    static void add(SpriteIndex index, String name, Font font) {
        BufferedImage cell = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_GRAY);
        FontMetrics metrics = cell.createGraphics().getFontMetrics(font);
        int ascent = metrics.getAscent();
        int height = ascent + metrics.getDescent();
        int width = metrics.getMaxAdvance() + 8;

        List<SpriteIndex.Frame> glyphs = new ArrayList<>();
        for (int c = 0; c < 256; c++) {
            // Control codes and characters the font lacks stay empty (zero-sized).
            boolean printable = c >= 32 && c != 127 && !(c >= 128 && c < 160) && font.canDisplay((char) c);
            glyphs.add(printable ? draw(font, (char) c, width, height, ascent) : new SpriteIndex.Frame(0, 0, 0, 0, new byte[0]));
        }
        // BitmapFont skips the full size; the one colour keeps pixel value 1 a valid palette slot.
        index.add(name, width, height, new int[] {0xffffff}, glyphs);
    }

    private static SpriteIndex.Frame draw(Font font, char c, int width, int height, int ascent) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(font);
        g.drawString(String.valueOf(c), 4, ascent);
        g.dispose();

        int left = width, right = -1, top = height, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (inked(image, x, y)) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) {
            return new SpriteIndex.Frame(0, 0, 0, 0, new byte[0]);
        }
        int w = right - left + 1;
        int h = bottom - top + 1;
        byte[] pixels = new byte[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[x + y * w] = (byte) (inked(image, left + x, top + y) ? 1 : 0);
            }
        }
        return new SpriteIndex.Frame(0, top, w, h, pixels);
    }

    private static boolean inked(BufferedImage image, int x, int y) {
        return (image.getRGB(x, y) & 0xff) >= 128;
    }
}
