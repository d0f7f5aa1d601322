/*
 * Draws boxed multi-line text, and throttles which tooltip may show through shared index and time
 * state. The box is as wide as the widest line plus 6 and as tall as the lines plus padding.
 * Direction moves it above the point or anchors its right edge there.
 */
package render;

public final class Tooltip {
   private static int lastIndex = 0;
   private static int lastTime = 0;

   public static void drawTooltip(BitmapFont font, Direction direction, boolean justifyLastWord, int lineHeight, int padding, int x, int y, String text) {
      // Splits on newlines and passes no width limit.
      drawTooltipLines(font, direction, justifyLastWord, lineHeight, padding, x, y, -1, text.split("\n"));
   }

   public static void drawTooltipLines(BitmapFont font, Direction direction, boolean justifyLastWord, int lineHeight, int padding, int x, int y, int maxWidth, String[] lines) {
      int height = lines.length * lineHeight + padding;
      int width = font.taggedStringWidth(lines[0]) + 6;

      for(int index = 1; index < lines.length; ++index) {
         if (width <= font.taggedStringWidth(lines[index]) + 6) {
            width = font.taggedStringWidth(lines[index]) + 6;
         }
      }

      int overflow = 0;
      // A box wider than maxWidth is shifted by the excess instead of wrapped: a 100-pixel box
      // with maxWidth 80 moves 20 pixels.
      if (maxWidth > 0 && maxWidth < width) {
         overflow = Math.max(width - maxWidth, 0);
      }

      if (direction.below) {
         y -= lines.length * lineHeight;
      }

      if (direction.rightToLeft) {
         x = x - (width - 6) + overflow;
      } else {
         x -= overflow;
      }

      Canvas2.fillRect(height, y, x, 16777120, width);
      Canvas2.drawRectOutline(x, width, height, 0, y);
      int textY = y + 14;
      if (justifyLastWord) {
         String[] allLines = lines;
         int count = lines.length;

         for(int index = 0; index < count; ++index) {
            String line;
            int lastSpace;
            // The last word of each line is aligned to the right edge
            if ((lastSpace = (line = allLines[index]).lastIndexOf(" ")) > 0) {
               font.drawTaggedText(false, false, false, x + 3, 0, line.substring(0, lastSpace + 1), textY);
               String lastWord = line.substring(lastSpace + 1);
               font.drawTaggedText(false, false, false, x + width - 3 - font.taggedStringWidth(lastWord), 0, lastWord, textY);
            } else {
               font.drawTaggedText(false, false, false, x + 3, 0, line, textY);
            }

            textY += lineHeight;
         }
      } else {
         for(String line : lines) {
            font.drawTaggedText(false, false, false, x + 3, 0, line, textY);
            textY += lineHeight;
         }
      }

   }

   /**
    * The same or next index passes only after more than 10 time units, without resetting the
    * clock. Another index resets it and, if time had elapsed and the index is at most 3 past the
    * last, sets it 11 back so the next adjacent call at the same time passes too: lastIndex 4,
    * lastTime 100, call (6, 120) gives true and lastTime 109.
    */
   public static boolean shouldShow(int index, int time) {
      boolean result = false;
      if (index == lastIndex + 1 || index == lastIndex) {
         if (time - lastTime > 10) {
            result = true;
         }
      } else {
         boolean elapsed = time - lastTime > 10;
         lastTime = time;
         if (elapsed && index <= lastIndex + 3) {
            lastTime -= 11;
            result = true;
         }
      }

      lastIndex = index;
      return result;
   }
}
