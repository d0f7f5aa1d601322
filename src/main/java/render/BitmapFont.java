package render;

import java.util.Random;

/**
 * Bitmap font of 256 glyphs indexed directly by char value, so every drawn or measured char must
 * be below 256. Only taggedStringWidth and drawTaggedText catch the resulting array error.
 */
public final class BitmapFont extends Canvas2 {

    private byte[][] glyphPixels = new byte[256][];
    private int[] glyphWidths = new int[256];
    private int[] glyphHeights = new int[256];
    private int[] glyphOffsetX = new int[256];
    private int[] glyphOffsetY = new int[256];
    public int[] advanceWidths = new int[256];
    public int maxHeight;
    private boolean strikethrough;

    /**
     * If the archive or either file is missing, the glyphs stay zero-sized. Every string then
     * measures 0, and the clipper draws nothing for zero-width glyphs.
     */
    public BitmapFont(boolean flag, String s, Archive archive) {
        new Random();
        this.strikethrough = false;
        if (archive == null) {
            return;
        }
        Buffer dataBuffer = new Buffer(archive.readFile(s + ".dat"));
        Buffer indexBuffer = new Buffer(archive.readFile("index.dat"));
        if (indexBuffer.payload == null || dataBuffer.payload == null) {
            return;
        }
        // The data file's first unsigned short locates this font's entry in index.dat, and reading
        // starts 4 bytes past it.
        indexBuffer.position = dataBuffer.readUnsignedShort() + 4;
        // A count byte is followed by 3-byte records, and i - 1 of them are skipped. A count of 0
        // or 1 skips none.
        int i = indexBuffer.readUnsignedByte();
        if (i > 0) {
            indexBuffer.position += 3 * (i - 1);
        }
        // Each glyph's index record is: x offset byte, y offset byte, width short, height short,
        // layout byte. Index and data reads must stay in this order.
        for (int j = 0; j < 256; j++) {
            this.glyphOffsetX[j] = indexBuffer.readUnsignedByte();
            this.glyphOffsetY[j] = indexBuffer.readUnsignedByte();
            int k = this.glyphWidths[j] = indexBuffer.readUnsignedShort();
            int l = this.glyphHeights[j] = indexBuffer.readUnsignedShort();
            int i1 = indexBuffer.readUnsignedByte();
            int j1 = k * l;
            this.glyphPixels[j] = new byte[j1];
            // Layout 0 is stored row by row. Layout 1 is stored column by column and is transposed
            // here to row-major x + y * width. Any other layout leaves the glyph fully transparent
            // and consumes no data bytes.
            if (i1 == 0) {
                for (int k1 = 0; k1 < j1; k1++) {
                    this.glyphPixels[j][k1] = dataBuffer.readByte();
                }
            } else if (i1 == 1) {
                for (int l1 = 0; l1 < k; l1++) {
                    for (int i2 = 0; i2 < l; i2++) {
                        this.glyphPixels[j][l1 + i2 * k] = dataBuffer.readByte();
                    }
                }
            }
            // Only the first 128 glyphs set maxHeight. Drawing subtracts it from the baseline to
            // get the top of the glyph boxes.
            if (l > this.maxHeight && j < 128) {
                this.maxHeight = l;
            }
            // Each glyph starts with 1 pixel of left padding and an advance of width + 2. Each
            // edge column found empty below removes one pixel.
            this.glyphOffsetX[j] = 1;
            this.advanceWidths[j] = k + 2;
            int j2 = 0;
            // Column 0 is summed from row height/7 to the bottom. A sum of at most height/7 counts
            // as empty and drops both the left padding and one advance pixel. For example, height
            // 14 sums rows 2..13 and needs a sum of 2 or less.
            for (int i3 = l / 7; i3 < l; i3++) {
                j2 += this.glyphPixels[j][i3 * k];
            }
            if (j2 <= l / 7) {
                this.advanceWidths[j]--;
                this.glyphOffsetX[j] = 0;
            }
            j2 = 0;
            // Same test on the last column, which only shortens the advance.
            for (int j3 = l / 7; j3 < l; j3++) {
                j2 += this.glyphPixels[j][(k - 1) + j3 * k];
            }
            if (j2 <= l / 7) {
                this.advanceWidths[j]--;
            }
        }
        // Space (32) takes the advance of 'I' (73) when flag is set, otherwise that of 'i' (105).
        if (flag) {
            this.advanceWidths[32] = this.advanceWidths[73];
        } else {
            this.advanceWidths[32] = this.advanceWidths[105];
        }

    }

    /**
     * Plain width is used here, so tags are measured like any other characters, matching
     * drawString.
     */
    public final void drawStringCenter(int color, String s, int y, int x) {
        this.drawString(color, s, y, x - this.stringWidth(s) / 2);
    }

    public final void drawStringCenterShadow(int color, String s, int y, int x) {
        this.drawStringShadow(color, s, y, x - this.stringWidth(s) / 2);
    }

    public final void drawTaggedStringCenter(int color, String s, int y, int x) {
        this.drawTaggedTextSimple(false, x - this.taggedStringWidth(s) / 2, color, s, y);
    }

    /**
     * The argument named y is passed as the colour, and i1 as the baseline.
     */
    public final void drawTaggedCentered(int y, int x, String s, int i1) {
        this.drawTaggedTextSimple(true, x - this.taggedStringWidth(s) / 2, y, s, i1);
    }

    /**
     * Text ends at x. Here y is passed as the colour and i1 as the baseline. A null string draws
     * nothing.
     */
    public final void drawStringRight(String s, int x, int y, int i1) {
        if (s != null) {
            this.drawTaggedTextSimple(true, x - this.taggedStringWidth(s), i1, s, y);
        }
    }

    /**
     * Splits on single spaces and wraps when a word would pass x + 215, stepping 11 pixels down.
     * Even the first word moves down a line if it is wider than 215. Here i1 is the colour and y
     * the baseline. A null string throws.
     */
    public final void drawStringWrapped(String s, int x, int y, int i1) {
        String[] as = s.split(" ");
        int x1 = x;
        for (int j1 = 0; j1 < as.length; j1++) {
            if (x1 + this.taggedStringWidth(as[j1]) > x + 215) {
                x1 = x;
                y += 11;
            }
            this.drawTaggedTextSimple(true, x1, i1, as[j1], y);
            x1 += this.taggedStringWidth(as[j1] + " ");
        }

    }

    /**
     * Null gives 0. Tags are not recognised here.
     */
    public final int stringWidth(String s) {
        if (s == null) {
            return 0;
        }
        int width = 0;
        for (int j = 0; j < s.length(); j++) {
            width += this.advanceWidths[s.charAt(j)];
        }
        return width;
    }

    /**
     * j is the colour and k the baseline. Spaces draw nothing but still advance.
     */
    public final void drawString(int j, String s, int k, int x) {
        if (s == null) {
            return;
        }
        int y = k - this.maxHeight;
        for (int x1 = 0; x1 < s.length(); x1++) {
            char c;
            if ((c = s.charAt(x1)) != ' ') {
                this.fillGlyphClipped(this.glyphPixels[c], x + this.glyphOffsetX[c], y + this.glyphOffsetY[c], this.glyphWidths[c], this.glyphHeights[c], j);
            }
            x += this.advanceWidths[c];
        }
    }

    /**
     * The black shadow, 1 pixel right and down, is drawn before the coloured glyph so the glyph
     * stays on top.
     */
    public final void drawStringShadow(int i, String s, int j, int k) {
        if (s == null) {
            return;
        }
        j -= this.maxHeight;
        for (int x = 0; x < s.length(); x++) {
            char c;
            if ((c = s.charAt(x)) != ' ') {
                this.fillGlyphClipped(this.glyphPixels[c], k + this.glyphOffsetX[c] + 1, j + this.glyphOffsetY[c] + 1, this.glyphWidths[c], this.glyphHeights[c], 0);
                this.fillGlyphClipped(this.glyphPixels[c], k + this.glyphOffsetX[c], j + this.glyphOffsetY[c], this.glyphWidths[c], this.glyphHeights[c], i);
            }
            k += this.advanceWidths[c];
        }
    }

    /**
     * Centred on k. Each glyph is raised or lowered by sin(index / 2 + i1 / 5) * 5, truncated
     * toward zero, so the offset stays within ±4 pixels.
     */
    public final void drawStringWave(int j, String s, int k, int i1, int l) {
        if (s == null) {
            return;
        }
        k -= this.stringWidth(s) / 2;
        l -= this.maxHeight;
        for (int x = 0; x < s.length(); x++) {
            char c;
            if ((c = s.charAt(x)) != ' ') {
                this.fillGlyphClipped(this.glyphPixels[c], k + this.glyphOffsetX[c], l + this.glyphOffsetY[c] + (int) (Math.sin((double) x / 2D + (double) i1 / 5D) * 5D), this.glyphWidths[c], this.glyphHeights[c], j);
            }
            k += this.advanceWidths[c];
        }
    }

    /**
     * Both axes move with the same tick, but with different phase steps per character (index / 5
     * for x, index / 3 for y).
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
                this.fillGlyphClipped(this.glyphPixels[c], x + this.glyphOffsetX[c] + (int) (Math.sin((double) index / 5D + (double) tick / 5D) * 5D), y + this.glyphOffsetY[c] + (int) (Math.sin((double) index / 3D + (double) tick / 5D) * 5D), this.glyphWidths[c], this.glyphHeights[c], color);
            }
            x += this.advanceWidths[c];
        }
    }

    /**
     * The wave amplitude 7 - j / 8 shrinks as j grows and is held at 0 from j = 56. For example, j
     * = 16 gives ±5 pixels.
     */
    public final void drawStringFade(int j, String s, int k, int l, int i1, int j1) {
        if (s == null) {
            return;
        }
        double d2 = 7D - (double) j / 8D;
        if (d2 < 0.0D) {
            d2 = 0.0D;
        }
        i1 -= this.stringWidth(s) / 2;
        l -= this.maxHeight;
        for (int j2 = 0; j2 < s.length(); j2++) {
            char c;
            if ((c = s.charAt(j2)) != ' ') {
                this.fillGlyphClipped(this.glyphPixels[c], i1 + this.glyphOffsetX[c], l + this.glyphOffsetY[c] + (int) (Math.sin((double) j2 / 1.5D + (double) k) * d2), this.glyphWidths[c], this.glyphHeights[c], j1);
            }
            i1 += this.advanceWidths[c];
        }
    }

    public final void drawTaggedCenteredFlag(int j, int k, String s, int l, boolean flag) {
        this.drawTaggedTextSimple(flag, k - this.taggedStringWidth(s) / 2, j, s, l);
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
        } catch (Exception _ex) {
        }
        if (imageId < 0 || imageId >= Client.icons.sprites.length) {
            imageId = -1;
        }
        return imageId;
    }

    /**
     * Icon tags are drawn, and colour tags change the colour.
     */
    public final void drawTaggedTextSimple(boolean flag, int i, int j, String s, int k) {
        this.drawTaggedText(true, false, flag, i, j, s, k);
    }

    public final void drawPlainText(String s, int i, int j) {
        this.drawTaggedText(false, false, true, i, 0xffffff, s, j);
    }

    public final int taggedStringWidth(String s) {
        if (s == null) {
            return 0;
        }
        int width = 0;
        int startTag = -1;
        for (int j = 0; j < s.length(); j++) {
            if (s.charAt(j) == '@') {
                int k;
                if ((k = s.indexOf('@', j + 1)) != -1 && (k == j + 4 || k == j + 5)) {
                    if (s.substring(j).startsWith("@cr")) {
                        width += 3 + 7 * 3;
                    }
                    // Jumping 4 or 5 lands on the closing '@', and the loop increment steps past
                    // it.
                    j += k == j + 5 ? 5 : 4;
                    continue;
                }
            }
            if (s.charAt(j) == '<') {
                startTag = j;
                continue;
            }
            if (s.charAt(j) == '>' && startTag != -1) {
                startTag = -1;
                continue;
            }
            if (startTag != -1) {
                continue;
            }
            try {
                // A char of 256 or above is logged and skipped here instead of stopping the
                // measurement.
                width += this.advanceWidths[s.charAt(j)];
            } catch (Exception _ex) {
                System.out.println("Drawing s; ".concat(String.valueOf(s)));
                System.out.println("charat: ".concat(String.valueOf(s.charAt(j))));
                _ex.printStackTrace();
            }
        }
        return width;
    }

    /**
     * j is the starting colour and k the baseline. flag1 consumes colour tags without applying
     * them, and flag2 draws a 1-pixel black shadow. Strikethrough is cleared on every call.
     */
    public final void drawTaggedText(boolean icons, boolean flag1, boolean flag2, int x, int j, String s, int k) {

        this.strikethrough = false;
        int initial_x = x;
        if (s == null) {
            return;
        }
        int startTag = -1;
        k -= this.maxHeight;
        int color = j;
        for (int l = 0; l < s.length(); l++) {
            char c1;
            if ((c1 = s.charAt(l)) == '@') {
                int i1;
                if ((i1 = s.indexOf('@', l + 1)) != -1 && (i1 == l + 4 || i1 == l + 5)) {
                    int k1;
                    // Only known 3-letter tags are consumed. An unknown "@...@" falls through to
                    // the icon check and is otherwise drawn as text.
                    if ((k1 = this.colorForTag(s.substring(l + 1, l + 4), color)) != -1) {
                        if (!flag1) {
                            j = k1;
                        }
                        l += 4;
                        continue;
                    }
                    int icon;
                    if (icons && (icon = parseImageTag(s, i1, l)) != -1) {
                        // Icons sit 2 pixels below the glyph top and advance by the width the icon
                        // draw returns.
                        x += Client.icons.draw(icon, x, k + 2, -1);
                        l += i1 == l + 5 ? 5 : 4;
                        continue;
                    }
                }
            }
            if (c1 == '<') {
                startTag = l;
            } else if (c1 == '>' && startTag != -1) {
                String s1;
                // "<col=N>" takes N as a decimal RGB value, and an unparsable N gives 0. Other
                // <...> tags are skipped silently.
                if ((s1 = s.substring(startTag + 1, l)).startsWith("col=")) {
                    j = parseColorEffect(s, s1.substring(4));
                }
                startTag = -1;
                continue;
            } else if (startTag == -1) {
                char character = s.charAt(l);
                try {

                    if (character != ' ') {
                        if (character == '\u0131') {
                            character = 'i';
                        }
                        if (flag2) {
                            this.fillGlyphClipped(this.glyphPixels[character], x + this.glyphOffsetX[character] + 1, k + this.glyphOffsetY[character] + 1, this.glyphWidths[character], this.glyphHeights[character], 0);
                        }
                        this.fillGlyphClipped(this.glyphPixels[character], x + this.glyphOffsetX[character], k + this.glyphOffsetY[character], this.glyphWidths[character], this.glyphHeights[character], j);
                    }
                    x += this.advanceWidths[character];
                } catch (Exception e) {
                    // A failing character is reported, and drawing carries on with the next one.
                    MusicPlayer.reportUnhandled("drawing text: " + s + " at char: " + l, e);
                }
            }
            // The line runs from the starting x to the current x, 70% of maxHeight below the glyph
            // top, and is redrawn after each character.
            if (this.strikethrough) {
                Canvas2.drawHorizontalLine(k + (int) (this.maxHeight * 0.7), 0x800000, x - initial_x, initial_x);
            }
        }
    }

    /**
     * Returns 0 (black) when the value is not an integer.
     */
    static int parseColorEffect(String s, String s1) {
        try {
            return Integer.valueOf(s1);
        } catch (NumberFormatException _ex) {
            MusicPlayer.logError("Unable parse text: " + s + ", has invalid color effect: " + s1, _ex);
        }
        return 0;
    }

    /**
     * Returns a 0xRRGGBB colour, or -1 if the text is not a colour tag. "end" restores i, the
     * colour the draw call started with, and clears strikethrough; "str" sets it and gives i too.
     */
    private int colorForTag(String s, int i) {
        if (s.equals("bl0")) {
            return 0xafff;
        }
        if (s.equals("re1")) {
            return 0xb20000;
        }
        if (s.equals("pr1")) {
            return 0xbf00b3;
        }
        if (s.equals("369")) {
            return 0x336699;
        }
        if (s.equals("mon")) {
            return 0xff80;
        }
        if (s.equals("red")) {
            return 0xff0000;
        }
        if (s.equals("pur")) {
            return 0x17119b;
        }
        if (s.equals("gre")) {
            return 0xff00;
        }
        if (s.equals("blu")) {
            return 0xff;
        }
        if (s.equals("yel")) {
            return 0xffff00;
        }
        if (s.equals("yll")) {
            return 0xe5e52d;
        }
        if (s.equals("grr")) {
            return 0x6600;
        }
        if (s.equals("brr")) {
            return 0x674523;
        }
        if (s.equals("lr1")) {
            return 0xcc7433;
        }
        if (s.equals("lr2")) {
            return 0xf0a81f;
        }
        if (s.equals("lr3")) {
            return 0xc77728;
        }
        if (s.equals("lre")) {
            return 0xff9040;
        }
        if (s.equals("bll")) {
            return 0x0645ff;
        }
        if (s.equals("lga")) {
            return 0xd3d3d3;
        }
        if (s.equals("cya")) {
            return 0xffff;
        }
        if (s.equals("mag")) {
            return 0xff00ff;
        }
        if (s.equals("whi")) {
            return 0xffffff;
        }
        if (s.equals("bla")) {
            return 0;
        }
        if (s.equals("prz")) {
            return 0xbe2fff;
        }
        if (s.equals("lrz")) {
            return 0xeb981f;
        }
        if (s.equals("dre")) {
            return 0x800000;
        }
        if (s.equals("dbl")) {
            return 0x80;
        }
        if (s.equals("or1")) {
            return 0xffb000;
        }
        if (s.equals("orr")) {
            return 0xb97500;
        }
        if (s.equals("or2")) {
            return 0xff7000;
        }
        if (s.equals("or3")) {
            return 0xff3000;
        }
        if (s.equals("or4")) {
            return 0xff981f;
        }
        if (s.equals("gr1")) {
            return 0xc0ff00;
        }
        if (s.equals("gr2")) {
            return 0x80ff00;
        }
        if (s.equals("gr3")) {
            return 0x40ff00;
        }
        if (s.equals("gra")) {
            return 0x9f9f9f;
        }
        if (s.equals("7f7")) {
            return 0x7f7f7f;
        }
        if (s.equals("7f0")) {
            return 0x7f0000;
        }
        if (s.equals("str")) {
            this.strikethrough = true;
            return i;
        }
        if (s.equals("gr9")) {
            return 0xc853;
        }
        if (s.equals("pu9")) {
            return 0xaa00ff;
        }
        if (s.equals("end")) {
            this.strikethrough = false;
            return i;
        }
        return -1;
    }


    /**
     * Clips the glyph box against the canvas clip bounds. i1Aug is the destination skip per row
     * and j2 the source skip per row. For example, an 8-wide glyph at x 2 with clipLeft 5 loses 3
     * columns: k = 5, and both skips grow by 3.
     */
    private static void fillGlyphClipped(byte[] ai, int x_0, int y, int k, int l, int i1) {
        int drawPos = x_0 + y * width;
        int sourcePos = 0;
        int i1Aug = width - k;
        int j2 = 0;
        if (y < clipTop) {
            int k1Dif = clipTop - y;
            l -= k1Dif;
            y = clipTop;
            sourcePos += k1Dif * k;
            drawPos += k1Dif * width;
        }
        // Trims so the last row drawn is clipBottom - 1.
        if (y + l >= clipBottom) {
            l -= y + l - clipBottom;
        }
        if (x_0 < clipLeft) {
            int l1Dif = clipLeft - x_0;
            k -= l1Dif;
            x_0 = clipLeft;
            sourcePos += l1Dif;
            drawPos += l1Dif;
            j2 += l1Dif;
            i1Aug += l1Dif;
        }
        if (x_0 + k >= clipRight) {
            int i2Dif = x_0 + k - clipRight;
            k -= i2Dif;
            j2 += i2Dif;
            i1Aug += i2Dif;
        }
        // A fully clipped or zero-size glyph draws nothing.
        if (k <= 0 || l <= 0) {
            return;
        }
        drawGlyphRows(ai, i1, sourcePos, drawPos, k, l, i1Aug, j2);
    }

    /**
     * Any non-zero source byte is painted in colour i1, and zero is transparent. Rows are unrolled
     * four pixels at a time, then k & 3 singles. For example, k = 10 gives 2 groups of 4 and 2
     * singles.
     */
    private static void drawGlyphRows(byte[] ai, int i1, int sourcePos, int drawPos, int k, int l, int i1Aug, int j2) {
        int l2 = -(k >> 2);
        int k2 = -(k & 3);
        for (int i3 = -l; i3 < 0; i3++) {
            for (int j3 = l2; j3 < 0; j3++) {
                if (ai[sourcePos++] != 0) {
                    Canvas2.setPixel(drawPos++, i1);
                } else {
                    drawPos++;
                }
                if (ai[sourcePos++] != 0) {
                    Canvas2.setPixel(drawPos++, i1);
                } else {
                    drawPos++;
                }
                if (ai[sourcePos++] != 0) {
                    Canvas2.setPixel(drawPos++, i1);
                } else {
                    drawPos++;
                }
                if (ai[sourcePos++] != 0) {
                    Canvas2.setPixel(drawPos++, i1);
                } else {
                    drawPos++;
                }
            }
            for (int k3 = k2; k3 < 0; k3++) {
                if (ai[sourcePos++] != 0) {
                    Canvas2.setPixel(drawPos++, i1);
                } else {
                    drawPos++;
                }
            }
            drawPos += i1Aug;
            sourcePos += j2;
        }
    }
}
