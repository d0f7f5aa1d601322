/*
 * Loads 256 glyph bitmaps from an archive and draws strings with them onto the Canvas2 pixel
 * buffer. The constructor reads each glyph's offsets, size and pixel layout from index.dat and its
 * pixels from the named data file, then derives advance widths by testing whether the glyph's edge
 * columns hold ink. Every draw method turns a baseline y into a top edge by subtracting maxHeight
 * and steps x by advanceWidths per character. Each glyph goes to fillGlyphClipped, which clips it
 * and hands the visible rows to drawGlyphRows. taggedStringWidth measures text by skipping @...@
 * and <...> tags, which drawTaggedText interprets while drawing, where colour tags can also switch
 * strikethrough on for the rest of that call.
 */
package render;

public final class BitmapFont extends Canvas2 {

    /**
     * One byte per pixel, row-major, width * height bytes per glyph; non-zero bytes are ink.
     * Indexed by character code, so only codes 0 to 255 have glyphs.
     */
    private byte[][] glyphPixels = new byte[256][];
    private int[] glyphWidths = new int[256];
    private int[] glyphHeights = new int[256];
    private int[] glyphOffsetX = new int[256];
    private int[] glyphOffsetY = new int[256];
    /**
     * Horizontal step after each character, including the padding and edge trimming worked out in
     * the constructor.
     */
    public int[] advanceWidths = new int[256];
    /**
     * Tallest glyph among codes below 128; subtracting it from a baseline y gives the top row the
     * glyph offsets are measured from.
     */
    public int maxHeight;
    /**
     * Turned on by the "str" colour tag and off by "end" or at the start of each drawTaggedText
     * call.
     */
    private boolean strikethrough;

    /**
     * A null archive, or a missing data or index payload, returns before any glyph is loaded,
     * leaving every glyph array entry null and every width zero.
     */
    public BitmapFont(boolean wideSpace, String name, Archive archive) {
        this.strikethrough = false;
        if (archive == null) {
            return;
        }
        // The data file holds the pixels; its first unsigned short gives where this font's records
        // start in the shared index.dat.
        Buffer dataBuffer = new Buffer(archive.readFile(name + ".dat"));
        Buffer indexBuffer = new Buffer(archive.readFile("index.dat"));
        if (indexBuffer.payload == null || dataBuffer.payload == null) {
            return;
        }
        // Four bytes past that start are skipped before the record count byte.
        indexBuffer.position = dataBuffer.readUnsignedShort() + 4;
        // A count byte is followed by 3-byte records, and recordCount - 1 of them are skipped. A count of 0
        // or 1 skips none.
        int recordCount = indexBuffer.readUnsignedByte();
        if (recordCount > 0) {
            indexBuffer.position += 3 * (recordCount - 1);
        }
        for (int glyph = 0; glyph < 256; glyph++) {
            // Each glyph record is x offset byte, y offset byte, width short, height short and a
            // layout byte, read in that order.
            this.glyphOffsetX[glyph] = indexBuffer.readUnsignedByte();
            this.glyphOffsetY[glyph] = indexBuffer.readUnsignedByte();
            int glyphWidth = this.glyphWidths[glyph] = indexBuffer.readUnsignedShort();
            int glyphHeight = this.glyphHeights[glyph] = indexBuffer.readUnsignedShort();
            int layout = indexBuffer.readUnsignedByte();
            int pixelCount = glyphWidth * glyphHeight;
            this.glyphPixels[glyph] = new byte[pixelCount];
            // Layout 0 stores pixels row by row; layout 1 stores them column by column and is
            // transposed into row order here. Any other layout reads no data bytes and leaves the
            // glyph all zero.
            if (layout == 0) {
                for (int index = 0; index < pixelCount; index++) {
                    this.glyphPixels[glyph][index] = dataBuffer.readByte();
                }
            } else if (layout == 1) {
                for (int x = 0; x < glyphWidth; x++) {
                    for (int y = 0; y < glyphHeight; y++) {
                        this.glyphPixels[glyph][x + y * glyphWidth] = dataBuffer.readByte();
                    }
                }
            }
            // Codes 128 and above never raise maxHeight, so a taller glyph there can rise above
            // the computed top.
            if (glyphHeight > this.maxHeight && glyph < 128) {
                this.maxHeight = glyphHeight;
            }
            // The stored x offset is replaced by 1 and the advance gets two extra pixels, one of
            // padding on each side, which the edge checks below may remove.
            this.glyphOffsetX[glyph] = 1;
            this.advanceWidths[glyph] = glyphWidth + 2;
            // Sums the left column from row height / 7 downwards; the sum adds signed byte values.
            // If it is at most height / 7 the column counts as empty, so the left padding is
            // dropped and the glyph drawn flush at offset 0. Example: height 14 scans rows 2 to 13
            // against a limit of 2.
            int columnSum = 0;
            for (int row = glyphHeight / 7; row < glyphHeight; row++) {
                columnSum += this.glyphPixels[glyph][row * glyphWidth];
            }
            if (columnSum <= glyphHeight / 7) {
                this.advanceWidths[glyph]--;
                this.glyphOffsetX[glyph] = 0;
            }
            columnSum = 0;
            // Same test on the rightmost column, which only removes the right padding. A glyph of
            // width 6 with both edges empty ends with advance 6 + 2 - 1 - 1 = 6.
            for (int row = glyphHeight / 7; row < glyphHeight; row++) {
                columnSum += this.glyphPixels[glyph][(glyphWidth - 1) + row * glyphWidth];
            }
            if (columnSum <= glyphHeight / 7) {
                this.advanceWidths[glyph]--;
            }
        }
        // Space (32) takes the advance of 'I' (73) when wideSpace is set, otherwise that of 'i' (105).
        if (wideSpace) {
            this.advanceWidths[32] = this.advanceWidths[73];
        } else {
            this.advanceWidths[32] = this.advanceWidths[105];
        }

    }

    /**
     * x is the centre; half the width is taken with integer division, so an odd width leans one
     * pixel left.
     */
    public final void drawStringCenter(int color, String s, int y, int x) {
        this.drawString(color, s, y, x - this.stringWidth(s) / 2);
    }

    public final void drawStringCenterShadow(int color, String s, int y, int x) {
        this.drawStringShadow(color, s, y, x - this.stringWidth(s) / 2);
    }

    /**
     * Centres tagged text on x without a shadow; drawTaggedCentered does the same with a shadow.
     */
    public final void drawTaggedStringCenter(int color, String s, int y, int x) {
        this.drawTaggedTextSimple(false, x - this.taggedStringWidth(s) / 2, color, s, y);
    }

    public final void drawTaggedCentered(int color, int x, String s, int y) {
        this.drawTaggedTextSimple(true, x - this.taggedStringWidth(s) / 2, color, s, y);
    }

    /**
     * Text ends at x. A null string draws nothing.
     */
    public final void drawStringRight(String s, int x, int y, int color) {
        if (s != null) {
            this.drawTaggedTextSimple(true, x - this.taggedStringWidth(s), color, s, y);
        }
    }

    /**
     * Splits on single spaces and wraps when a word would pass x + 215, stepping 11 pixels down.
     * Even the first word moves down a line if it is wider than 215. A null string throws.
     */
    public final void drawStringWrapped(String s, int x, int y, int color) {
        int wordX = x;
        for (String word : s.split(" ")) {
            if (wordX + this.taggedStringWidth(word) > x + 215) {
                wordX = x;
                y += 11;
            }
            this.drawTaggedTextSimple(true, wordX, color, word, y);
            // Advancing by the width of word plus a space folds the space advance, set from 'I' or
            // 'i' in the constructor, into the step.
            wordX += this.taggedStringWidth(word + " ");
        }

    }

    /**
     * Sums advance widths with no tag handling, so tags count as visible characters; use
     * taggedStringWidth for tagged text. Characters above 255 throw.
     */
    public final int stringWidth(String s) {
        if (s == null) {
            return 0;
        }
        int width = 0;
        for (int index = 0; index < s.length(); index++) {
            width += this.advanceWidths[s.charAt(index)];
        }
        return width;
    }

    /**
     * y is the baseline. Spaces draw nothing but still advance.
     */
    public final void drawString(int color, String s, int y, int x) {
        if (s == null) {
            return;
        }
        // Glyph offsets are relative to the top edge, so the baseline is converted once before the
        // loop.
        int top = y - this.maxHeight;
        for (int index = 0; index < s.length(); index++) {
            char c;
            if ((c = s.charAt(index)) != ' ') {
                this.fillGlyphClipped(this.glyphPixels[c], x + this.glyphOffsetX[c], top + this.glyphOffsetY[c], this.glyphWidths[c], this.glyphHeights[c], color);
            }
            x += this.advanceWidths[c];
        }
    }

    /**
     * y is the baseline. A black copy is drawn one pixel right and down before the coloured copy,
     * so the colour lands on top of its shadow.
     */
    public final void drawStringShadow(int color, String s, int y, int x) {
        if (s == null) {
            return;
        }
        y -= this.maxHeight;
        for (int index = 0; index < s.length(); index++) {
            char c;
            if ((c = s.charAt(index)) != ' ') {
                this.fillGlyphClipped(this.glyphPixels[c], x + this.glyphOffsetX[c] + 1, y + this.glyphOffsetY[c] + 1, this.glyphWidths[c], this.glyphHeights[c], 0);
                this.fillGlyphClipped(this.glyphPixels[c], x + this.glyphOffsetX[c], y + this.glyphOffsetY[c], this.glyphWidths[c], this.glyphHeights[c], color);
            }
            x += this.advanceWidths[c];
        }
    }

    /**
     * Centred on x. Each glyph is raised or lowered by sin(index / 2 + tick / 5) * 5, truncated
     * toward zero, so the offset stays within ±4 pixels.
     */
    public final void drawStringWave(int color, String s, int x, int tick, int y) {
        if (s == null) {
            return;
        }
        x -= this.stringWidth(s) / 2;
        y -= this.maxHeight;
        for (int index = 0; index < s.length(); index++) {
            char c;
            if ((c = s.charAt(index)) != ' ') {
                this.fillGlyphClipped(this.glyphPixels[c], x + this.glyphOffsetX[c], y + this.glyphOffsetY[c] + (int) (Math.sin(index / 2D + tick / 5D) * 5D), this.glyphWidths[c], this.glyphHeights[c], color);
            }
            x += this.advanceWidths[c];
        }
    }

    /**
     * Centred on x. Each glyph moves sideways by sin(index / 5 + tick / 5) * 5 and vertically by
     * sin(index / 3 + tick / 5) * 5, both truncated toward zero; the different index rates keep
     * the two motions out of step along the string.
     */
    public final void drawStringWobble(int x, String s, int tick, int y, int color) {
        if (s == null) {
            return;
        }
        x -= this.stringWidth(s) / 2;
        y -= this.maxHeight;
        for (int index = 0; index < s.length(); index++) {
            char c;
            if ((c = s.charAt(index)) != ' ') {
                this.fillGlyphClipped(this.glyphPixels[c], x + this.glyphOffsetX[c] + (int) (Math.sin(index / 5D + tick / 5D) * 5D), y + this.glyphOffsetY[c] + (int) (Math.sin(index / 3D + tick / 5D) * 5D), this.glyphWidths[c], this.glyphHeights[c], color);
            }
            x += this.advanceWidths[c];
        }
    }

    /**
     * The wave amplitude 7 - elapsed / 8 shrinks as elapsed grows and is held at 0 from 56. For
     * example, elapsed 16 gives ±5 pixels.
     */
    public final void drawStringFade(int elapsed, String s, int phase, int y, int x, int color) {
        if (s == null) {
            return;
        }
        double amplitude = 7D - elapsed / 8D;
        if (amplitude < 0.0D) {
            amplitude = 0.0D;
        }
        x -= this.stringWidth(s) / 2;
        y -= this.maxHeight;
        for (int index = 0; index < s.length(); index++) {
            char c;
            if ((c = s.charAt(index)) != ' ') {
                // phase is added unscaled to index / 1.5, so each step of phase moves the wave by
                // one radian.
                this.fillGlyphClipped(this.glyphPixels[c], x + this.glyphOffsetX[c], y + this.glyphOffsetY[c] + (int) (Math.sin(index / 1.5D + phase) * amplitude), this.glyphWidths[c], this.glyphHeights[c], color);
            }
            x += this.advanceWidths[c];
        }
    }

    /**
     * Same as the centred tagged draws, with the shadow chosen by the caller.
     */
    public final void drawTaggedCenteredFlag(int color, int x, String s, int y, boolean shadow) {
        this.drawTaggedTextSimple(shadow, x - this.taggedStringWidth(s) / 2, color, s, y);
    }

    private static int parseImageTag(String s, int end, int start) {
        int imageId = -1;
        try {
            if (s.substring(start + 1, start + 3).equals("cr")) {
                if (end == start + 5) {
                    imageId = Integer.parseInt(s.substring(end - 2, end));
                } else {
                    imageId = Integer.parseInt(s.substring(end - 1, end));
                }
            }
        } catch (Exception e) {
        }
        if (imageId < 0 || imageId >= Client.icons.sprites.length) {
            imageId = -1;
        }
        return imageId;
    }

    /**
     * Draws with icon tags on and colour tags applied.
     */
    public final void drawTaggedTextSimple(boolean shadow, int x, int color, String s, int y) {
        this.drawTaggedText(true, false, shadow, x, color, s, y);
    }

    /**
     * Draws in white with a shadow; icon tags are not drawn but colour tags still change the
     * colour.
     */
    public final void drawPlainText(String s, int x, int y) {
        this.drawTaggedText(false, false, true, x, 0xffffff, s, y);
    }

    public final int taggedStringWidth(String s) {
        if (s == null) {
            return 0;
        }
        int width = 0;
        int startTag = -1;
        for (int index = 0; index < s.length(); index++) {
            if (s.charAt(index) == '@') {
                int end;
                // Any @ followed by a closing @ three or four characters later is treated as a tag
                // and measures nothing, except that @cr tags add a fixed 24 pixels whatever the
                // icon's real width.
                if ((end = s.indexOf('@', index + 1)) != -1 && (end == index + 4 || end == index + 5)) {
                    if (s.substring(index).startsWith("@cr")) {
                        width += 3 + 7 * 3;
                    }
                    // Moves index onto the closing '@', and the loop increment steps past it.
                    // Example: "@red@Hi" has end 4, index becomes 4, then 5 reaches 'H'.
                    index += end == index + 5 ? 5 : 4;
                    continue;
                }
            }
            // Characters from '<' up to a matching '>' are not measured. A '>' with no open '<' is
            // measured as a glyph, and an unclosed '<' hides the rest of the string.
            if (s.charAt(index) == '<') {
                startTag = index;
                continue;
            }
            if (s.charAt(index) == '>' && startTag != -1) {
                startTag = -1;
                continue;
            }
            if (startTag != -1) {
                continue;
            }
            // Characters above 255 throw here; the failure is printed and the remaining characters
            // are still measured.
            try {
                width += this.advanceWidths[s.charAt(index)];
            } catch (Exception e) {
                System.out.println("Drawing s; " + s);
                System.out.println("charat: " + s.charAt(index));
                e.printStackTrace();
            }
        }
        return width;
    }

    /**
     * color is the starting colour and y the baseline. ignoreColorTags consumes colour tags
     * without applying them, and shadow draws a 1-pixel black shadow. Strikethrough is cleared on every call.
     */
    public final void drawTaggedText(boolean icons, boolean ignoreColorTags, boolean shadow, int x, int color, String s, int y) {

        this.strikethrough = false;
        // Kept so the strikethrough line can be drawn from where the text began.
        int startX = x;
        if (s == null) {
            return;
        }
        int startTag = -1;
        y -= this.maxHeight;
        int startColor = color;
        for (int index = 0; index < s.length(); index++) {
            char c;
            if ((c = s.charAt(index)) == '@') {
                int end;
                if ((end = s.indexOf('@', index + 1)) != -1 && (end == index + 4 || end == index + 5)) {
                    int tagColor;
                    // Colour tags are tried first, then icon tags; an @ that matches neither is
                    // drawn as an ordinary glyph.
                    if ((tagColor = this.colorForTag(s.substring(index + 1, index + 4), startColor)) != -1) {
                        if (!ignoreColorTags) {
                            color = tagColor;
                        }
                        // Jumps to the closing '@' of a three-letter tag; the loop increment then
                        // steps past it.
                        index += 4;
                        continue;
                    }
                    int icon;
                    if (icons && (icon = parseImageTag(s, end, index)) != -1) {
                        // The icon is drawn 2 pixels below the text top and x advances by the
                        // width the draw call returns.
                        x += Client.icons.draw(icon, x, y + 2, -1);
                        index += end == index + 5 ? 5 : 4;
                        continue;
                    }
                }
            }
            if (c == '<') {
                startTag = index;
            } else if (c == '>' && startTag != -1) {
                String tag;
                // Only col= tags take effect; any other <...> tag is consumed without effect. col=
                // applies even when ignoreColorTags is set.
                if ((tag = s.substring(startTag + 1, index)).startsWith("col=")) {
                    color = parseColorEffect(s, tag.substring(4));
                }
                startTag = -1;
                continue;
            } else if (startTag == -1) {
                char character = s.charAt(index);
                try {

                    if (character != ' ') {
                        // The dotless i (U+0131) is drawn with the 'i' glyph. Other characters
                        // above 255 throw, are reported and add no advance.
                        if (character == '\u0131') {
                            character = 'i';
                        }
                        if (shadow) {
                            this.fillGlyphClipped(this.glyphPixels[character], x + this.glyphOffsetX[character] + 1, y + this.glyphOffsetY[character] + 1, this.glyphWidths[character], this.glyphHeights[character], 0);
                        }
                        this.fillGlyphClipped(this.glyphPixels[character], x + this.glyphOffsetX[character], y + this.glyphOffsetY[character], this.glyphWidths[character], this.glyphHeights[character], color);
                    }
                    x += this.advanceWidths[character];
                } catch (Exception e) {
                    MusicPlayer.reportUnhandled("drawing text: " + s + " at char: " + index, e);
                }
            }
            // Redrawn after every character from startX to the current x, at 70% of maxHeight
            // below the top, so it covers all text drawn so far in this call, not only the text
            // after the str tag.
            if (this.strikethrough) {
                Canvas2.drawHorizontalLine(y + (int) (this.maxHeight * 0.7), 0x800000, x - startX, startX);
            }
        }
    }

    /**
     * Parses a decimal value, so "<col=16711680>" gives 0xff0000 while a hex form such as "ff0000"
     * fails, is logged and yields 0, black.
     */
    static int parseColorEffect(String s, String value) {
        try {
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            MusicPlayer.logError("Unable parse text: " + s + ", has invalid color effect: " + value, e);
        }
        return 0;
    }

    /**
     * Returns a 0xRRGGBB colour, or -1 if the text is not a colour tag. "end" restores
     * startColor, the colour the draw call started with, and clears strikethrough; "str" sets it
     * and gives startColor too.
     */
    private int colorForTag(String tag, int startColor) {
        if (tag.equals("bl0")) {
            return 0xafff;
        }
        if (tag.equals("re1")) {
            return 0xb20000;
        }
        if (tag.equals("pr1")) {
            return 0xbf00b3;
        }
        if (tag.equals("369")) {
            return 0x336699;
        }
        if (tag.equals("mon")) {
            return 0xff80;
        }
        if (tag.equals("red")) {
            return 0xff0000;
        }
        if (tag.equals("pur")) {
            return 0x17119b;
        }
        if (tag.equals("gre")) {
            return 0xff00;
        }
        if (tag.equals("blu")) {
            return 0xff;
        }
        if (tag.equals("yel")) {
            return 0xffff00;
        }
        if (tag.equals("yll")) {
            return 0xe5e52d;
        }
        if (tag.equals("grr")) {
            return 0x6600;
        }
        if (tag.equals("brr")) {
            return 0x674523;
        }
        if (tag.equals("lr1")) {
            return 0xcc7433;
        }
        if (tag.equals("lr2")) {
            return 0xf0a81f;
        }
        if (tag.equals("lr3")) {
            return 0xc77728;
        }
        if (tag.equals("lre")) {
            return 0xff9040;
        }
        if (tag.equals("bll")) {
            return 0x0645ff;
        }
        if (tag.equals("lga")) {
            return 0xd3d3d3;
        }
        if (tag.equals("cya")) {
            return 0xffff;
        }
        if (tag.equals("mag")) {
            return 0xff00ff;
        }
        if (tag.equals("whi")) {
            return 0xffffff;
        }
        if (tag.equals("bla")) {
            return 0;
        }
        if (tag.equals("prz")) {
            return 0xbe2fff;
        }
        if (tag.equals("lrz")) {
            return 0xeb981f;
        }
        if (tag.equals("dre")) {
            return 0x800000;
        }
        if (tag.equals("dbl")) {
            return 0x80;
        }
        if (tag.equals("or1")) {
            return 0xffb000;
        }
        if (tag.equals("orr")) {
            return 0xb97500;
        }
        if (tag.equals("or2")) {
            return 0xff7000;
        }
        if (tag.equals("or3")) {
            return 0xff3000;
        }
        if (tag.equals("or4")) {
            return 0xff981f;
        }
        if (tag.equals("gr1")) {
            return 0xc0ff00;
        }
        if (tag.equals("gr2")) {
            return 0x80ff00;
        }
        if (tag.equals("gr3")) {
            return 0x40ff00;
        }
        if (tag.equals("gra")) {
            return 0x9f9f9f;
        }
        if (tag.equals("7f7")) {
            return 0x7f7f7f;
        }
        if (tag.equals("7f0")) {
            return 0x7f0000;
        }
        if (tag.equals("str")) {
            this.strikethrough = true;
            return startColor;
        }
        if (tag.equals("gr9")) {
            return 0xc853;
        }
        if (tag.equals("pu9")) {
            return 0xaa00ff;
        }
        if (tag.equals("end")) {
            this.strikethrough = false;
            return startColor;
        }
        return -1;
    }


    /**
     * Clips the glyph box against the canvas clip bounds. destSkip is the destination skip per
     * row and sourceSkip the source skip per row. For example, an 8-wide glyph at x 2 with
     * clipLeft 5 loses 3 columns: glyphWidth becomes 5, and both skips grow by 3.
     */
    private static void fillGlyphClipped(byte[] pixels, int x, int y, int glyphWidth, int glyphHeight, int color) {
        // width and the clip bounds are the canvas values this class inherits. drawPos is computed
        // from the unclipped corner, and each cut below shifts it along with the source start.
        int drawPos = x + y * width;
        int sourcePos = 0;
        int destSkip = width - glyphWidth;
        int sourceSkip = 0;
        if (y < clipTop) {
            int cut = clipTop - y;
            glyphHeight -= cut;
            y = clipTop;
            sourcePos += cut * glyphWidth;
            drawPos += cut * width;
        }
        // Uses the top edge already clipped above. Example: y 10, height 12, clipBottom 18 keeps 8
        // rows.
        if (y + glyphHeight >= clipBottom) {
            glyphHeight -= y + glyphHeight - clipBottom;
        }
        if (x < clipLeft) {
            int cut = clipLeft - x;
            glyphWidth -= cut;
            x = clipLeft;
            sourcePos += cut;
            drawPos += cut;
            sourceSkip += cut;
            destSkip += cut;
        }
        if (x + glyphWidth >= clipRight) {
            int cut = x + glyphWidth - clipRight;
            glyphWidth -= cut;
            sourceSkip += cut;
            destSkip += cut;
        }
        // A glyph wholly outside the clip area ends here with nothing drawn.
        if (glyphWidth <= 0 || glyphHeight <= 0) {
            return;
        }
        drawGlyphRows(pixels, color, sourcePos, drawPos, glyphWidth, glyphHeight, destSkip, sourceSkip);
    }

    /**
     * Any non-zero source byte is painted in color, and zero is transparent. Rows are unrolled
     * four pixels at a time, then glyphWidth & 3 singles. For example, glyphWidth 10 gives 2 groups of 4 and 2
     * singles.
     */
    private static void drawGlyphRows(byte[] pixels, int color, int sourcePos, int drawPos, int glyphWidth, int glyphHeight, int destSkip, int sourceSkip) {
        // Counts are negated so the loops run up to zero.
        int groups = -(glyphWidth >> 2);
        int singles = -(glyphWidth & 3);
        for (int row = -glyphHeight; row < 0; row++) {
            for (int group = groups; group < 0; group++) {
                if (pixels[sourcePos++] != 0) {
                    Canvas2.setPixel(drawPos++, color);
                } else {
                    drawPos++;
                }
                if (pixels[sourcePos++] != 0) {
                    Canvas2.setPixel(drawPos++, color);
                } else {
                    drawPos++;
                }
                if (pixels[sourcePos++] != 0) {
                    Canvas2.setPixel(drawPos++, color);
                } else {
                    drawPos++;
                }
                if (pixels[sourcePos++] != 0) {
                    Canvas2.setPixel(drawPos++, color);
                } else {
                    drawPos++;
                }
            }
            for (int single = singles; single < 0; single++) {
                if (pixels[sourcePos++] != 0) {
                    Canvas2.setPixel(drawPos++, color);
                } else {
                    drawPos++;
                }
            }
            // Skips the clipped columns and, on the canvas, the rest of the row, landing at the
            // start of the next row in both buffers.
            drawPos += destSkip;
            sourcePos += sourceSkip;
        }
    }
}
