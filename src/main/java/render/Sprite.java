/*
 * Holds an image as a row-major int array in which 0 marks a transparent pixel, and draws it into
 * the Canvas2 pixel buffer. Pixels come from encoded image bytes through AWT, from a paletted
 * frame in an archive, or from copying part of another sprite; magenta is cleared to 0 on the
 * first two paths. All draw methods except drawRotated first clip the rectangle against
 * Canvas2.clipLeft, clipRight, clipTop and clipBottom. The clip turns the cut edges into start
 * indices and per-row skip counts, which go to one of the private row loops; those loops differ
 * only in how a source pixel is combined with the destination. Stored pixels may be a trimmed part
 * of a larger frame, placed by offsetX and offsetY inside fullWidth by fullHeight. restoreFullSize
 * and addBorder replace the pixels array in place, so earlier references to it go stale.
 */
package render;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

import javax.swing.ImageIcon;

public final class Sprite extends CacheNode
{
    /**
     * Zero-by-zero sprite with an empty pixel array; draw, drawSprite and the blend methods find a
     * width of 0 and write nothing.
     */
    public static final Sprite EMPTY = new Sprite(0, 0);
    /**
     * Index is x + y * width; 0 is skipped by the masked and blending loops, but copyRows and
     * drawRotated write it as it is.
     */
    public int[]	pixels;
    public int		width;
    public int		height;
    /**
     * Position of the stored pixels inside the full frame; the draw methods that add it shift the
     * top-left corner, and restoreFullSize uses it to place the pixels.
     */
    public int		offsetX;
    public int		offsetY;
    /**
     * Size of the untrimmed frame; only the archive constructor reads it separately, the others
     * set it equal to width and height.
     */
    public int		fullWidth;
    public int		fullHeight;

    /**
     * Every pixel starts at 0, so the sprite is fully transparent and untrimmed; a negative width
     * * height throws NegativeArraySizeException.
     */
    public Sprite(int width, int height)
    {
        pixels = new int[width * height];
        fullWidth = width;
        this.width = width;
        fullHeight = height;
        this.height = height;
        offsetY = 0;
        offsetX = 0;
    }

    /**
     * Decodes any format the AWT toolkit can read from bytes data[off] up to data[off + length -
     * 1].
     */
    public Sprite(byte[] data, int off, int length) {
        this(Toolkit.getDefaultToolkit().createImage(data, off, length));
    }

    /**
     * ImageIcon is used because its constructor waits for the image to load, so the size is known
     * before the grab. On any exception the stack trace is printed and fields not yet reached keep
     * their defaults.
     */
    private Sprite(Image image)
    {
        try {
            final ImageIcon icon = new ImageIcon(image);
            width = icon.getIconWidth();
            height = icon.getIconHeight();
            fullWidth = width;
            fullHeight = height;
            offsetX = 0;
            offsetY = 0;
            pixels = new int[width * height];
            // Grabs in the default ARGB model with a scan width of width, which matches the layout
            // every draw method expects.
            final PixelGrabber pgr = new PixelGrabber(image, 0, 0, width, height, pixels, 0, width);
            pgr.grabPixels();
            // Runs after the grab because the grab overwrites the whole array.
            makeMagentaTransparent();
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns src itself when the size already matches, so a caller that changes the result may
     * also change the original.
     */
    public static Sprite resize(final Sprite src, final int newWidth, final int newHeight) {
        if (src.height == newHeight && src.width == newWidth) {
            return src;
        }

        // For example, a 32 by 32 source asked for 16 by 16 gets a new sprite holding the top-left
        // 16 by 16 region.
        return new Sprite(src.pixels, src.width, src.height, newWidth, newHeight);
    }

    /**
     * Wraps the source pixels in a MemoryImageSource of the old size and grabs a newWidth by
     * newHeight rectangle from its top-left corner; PixelGrabber copies rather than scales.
     * Offsets are reset and magenta is not cleared on this path.
     */
    private Sprite(int[] pixels, int width, int height, int newWidth, int newHeight)
    {
        try {
            final MemoryImageSource mis = new MemoryImageSource(width, height, pixels, 0, width);
            final Image image = Toolkit.getDefaultToolkit().createImage(mis);
            this.width = newWidth;
            this.height = newHeight;
            fullWidth = this.width;
            fullHeight = this.height;
            offsetX = 0;
            offsetY = 0;
            this.pixels = new int[newWidth * newHeight];
            final PixelGrabber pgr = new PixelGrabber(image, 0, 0, newWidth, newHeight, this.pixels, 0, newWidth);
            pgr.grabPixels();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches only the low 24 bits, so 0xFFFF00FF and 0x00FF00FF both become 0; the alpha byte is
     * ignored.
     */
    private void makeMagentaTransparent() {
        for (int i = 0; i < pixels.length; i++) {
            final int r = pixels[i] >> 16 & 0xff;
            final int g = pixels[i] >> 8 & 0xff;
            final int b = pixels[i] & 0xff;
            if (r == 255 && g == 0 && b == 255) {
                pixels[i] = 0;
            }
        }
    }

    public Sprite(Archive archive, String s, int frame) {
        // The image's own file holds palette indices for all its frames, while the shared
        // index.dat holds the headers and palette.
        final Buffer data = new Buffer(archive.readFile(s + ".dat"));
        final Buffer index = new Buffer(archive.readFile("index.dat"));
        // The first two bytes of the data file give where this image's header starts in index.dat.
        index.position = data.readUnsignedShort();
        fullWidth = index.readUnsignedShort();
        fullHeight = index.readUnsignedShort();
        // The count includes slot 0, which is never read and stays 0, so palette index 0 means
        // transparent.
        final int palette = index.readUnsignedByte();
        final int[] palettePixels = new int[palette];
        for (int i = 0; i < palette - 1; i++) {
            palettePixels[i + 1] = index.readTriByte();
            // A stored colour of 0 is raised to 1 so that only index 0 yields the transparent
            // value.
            if (palettePixels[i + 1] == 0) {
                palettePixels[i + 1] = 1;
            }
        }

        // skip the index records and pixel data of the preceding frames
        for (int i = 0; i < frame; i++) {
            // Each frame header is 7 bytes: offsetX and offsetY bytes, width and height shorts, an
            // orientation byte; these 2 skip the offset bytes.
            index.position += 2;
            // Width then height are read in order; their product is that frame's byte count in the
            // data file, so a 10 by 4 frame advances it by 40.
            data.position += index.readUnsignedShort() * index.readUnsignedShort();
            // Skips the orientation byte, leaving index at the next header.
            index.position++;
        }
        offsetX = index.readUnsignedByte();
        offsetY = index.readUnsignedByte();
        width = index.readUnsignedShort();
        height = index.readUnsignedShort();
        // 0 stores pixels row by row and 1 column by column; any other value leaves every pixel 0.
        final int orientation = index.readUnsignedByte();
        final int resolution = width * height;
        pixels = new int[resolution];
        if (orientation == 0) {
            for (int p = 0; p < resolution; p++) {
                pixels[p] = palettePixels[data.readUnsignedByte()];
            }

            makeMagentaTransparent();
            return;
        }
        if (orientation == 1) {
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    // Each byte fills the next pixel down the current column, so the array still
                    // ends up row-major.
                    pixels[x + y * width] = palettePixels[data.readUnsignedByte()];
                }
            }
        }
        makeMagentaTransparent();
    }

    /**
     * Copies the trimmed pixels into a fullWidth by fullHeight array at (offsetX, offsetY),
     * leaving the rest 0, then zeros the offsets so draws land in the same place. A 4 by 3 sprite
     * at offset (2, 1) in an 8 by 6 frame puts its first pixel at index 2 + 1 * 8 = 10; offsets
     * plus size must fit in the frame or the copy throws.
     */
    public final void restoreFullSize()
    {
        final int[] sprite = new int[fullWidth * fullHeight];
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                sprite[j + offsetX + (i + offsetY) * fullWidth] = pixels[j + i * width];
            }
        }
        pixels = sprite;
        width = fullWidth;
        height = fullHeight;
        offsetX = 0;
        offsetY = 0;
    }

    /**
     * Adds the frame offsets and skips pixels equal to 0 or -1.
     */
    public final void draw(int x, int y) {
        x += offsetX;
        y += offsetY;
        int dstIndex = x + y * Canvas2.width;
        int srcIndex = 0;
        int height = this.height, width = this.width;
        // Gap from the end of a drawn row to the start of the next row on the canvas.
        int dstStep = Canvas2.width - width;
        int srcStep = 0;
        // Drops the rows above the clip; with y = -2 and clipTop 0, two rows go and srcIndex moves
        // by 2 * width. This must run before the bottom test, which uses the updated y.
        if (y < Canvas2.clipTop) {
            final int clip = Canvas2.clipTop - y;
            height -= clip;
            y = Canvas2.clipTop;
            srcIndex += clip * width;
            dstIndex += clip * Canvas2.width;
        }
        // Only the row count shrinks, because the loop simply stops early.
        if (y + height > Canvas2.clipBottom) {
            height -= y + height - Canvas2.clipBottom;
        }
        // With x = -3, width 10 and clipLeft 0, 7 columns are drawn from source column 3; srcStep
        // 3 skips the cut head of each following row and dstStep becomes Canvas2.width - 7.
        if (x < Canvas2.clipLeft) {
            final int clip = Canvas2.clipLeft - x;
            width -= clip;
            x = Canvas2.clipLeft;
            srcIndex += clip;
            dstIndex += clip;
            srcStep += clip;
            dstStep += clip;
        }
        // Trailing columns are skipped by adding the cut to both steps.
        if (x + width > Canvas2.clipRight) {
            final int clip = x + width - Canvas2.clipRight;
            width -= clip;
            srcStep += clip;
            dstStep += clip;
        }
        // Zero or less means the sprite lies wholly outside the clip.
        if (width > 0 && height > 0) {
            drawMaskedRows(pixels, srcIndex, dstIndex, width, height, dstStep, srcStep);
        }
    }

    /**
     * Does not add offsetX and offsetY, so (x, y) is the top-left of the stored pixels; non-zero
     * pixels are mixed with the canvas at alpha out of 256.
     */
    public final void drawTinted(int x, int y, int alpha) {
        int dstIndex = x + y * Canvas2.width;
        int srcIndex = 0;
        int height = this.height, width = this.width;
        int dstStep = Canvas2.width - width;
        int srcStep = 0;
        if (y < Canvas2.clipTop) {
            final int clip = Canvas2.clipTop - y;
            height -= clip;
            y = Canvas2.clipTop;
            srcIndex += clip * width;
            dstIndex += clip * Canvas2.width;
        }
        if (y + height > Canvas2.clipBottom) {
            height -= y + height - Canvas2.clipBottom;
        }
        if (x < Canvas2.clipLeft) {
            final int clip = Canvas2.clipLeft - x;
            width -= clip;
            x = Canvas2.clipLeft;
            srcIndex += clip;
            dstIndex += clip;
            srcStep += clip;
            dstStep += clip;
        }
        if (x + width > Canvas2.clipRight) {
            final int clip = x + width - Canvas2.clipRight;
            width -= clip;
            srcStep += clip;
            dstStep += clip;
        }
        if (width > 0 && height > 0) {
            blendRowsAlpha(srcIndex, width, pixels, srcStep, height, dstStep, alpha, dstIndex);
        }
    }

    /**
     * Same as drawTinted but with the frame offsets added first.
     */
    public final void drawTintedAt(int x, int y, int alpha) {
        x += offsetX;
        y += offsetY;
        int dstIndex = x + y * Canvas2.width;
        int srcIndex = 0;
        int height = this.height, width = this.width;
        int dstStep = Canvas2.width - width;
        int srcStep = 0;
        if (y < Canvas2.clipTop) {
            final int clip = Canvas2.clipTop - y;
            height -= clip;
            y = Canvas2.clipTop;
            srcIndex += clip * width;
            dstIndex += clip * Canvas2.width;
        }
        if (y + height > Canvas2.clipBottom) {
            height -= y + height - Canvas2.clipBottom;
        }
        if (x < Canvas2.clipLeft) {
            final int clip = Canvas2.clipLeft - x;
            width -= clip;
            x = Canvas2.clipLeft;
            srcIndex += clip;
            dstIndex += clip;
            srcStep += clip;
            dstStep += clip;
        }
        if (x + width > Canvas2.clipRight) {
            final int clip = x + width - Canvas2.clipRight;
            width -= clip;
            srcStep += clip;
            dstStep += clip;
        }
        if (width > 0 && height > 0) {
            blendRowsAlpha(srcIndex, width, pixels, srcStep, height, dstStep, alpha, dstIndex);
        }
    }

    /**
     * No offsets are added; each pixel's own top byte is its alpha.
     */
    public final void drawBlended(int x, int y) {
        int dstIndex = x + y * Canvas2.width;
        int srcIndex = 0;
        int height = this.height, width = this.width;
        int dstStep = Canvas2.width - width;
        int srcStep = 0;
        if (y < Canvas2.clipTop) {
            final int clip = Canvas2.clipTop - y;
            height -= clip;
            y = Canvas2.clipTop;
            srcIndex += clip * width;
            dstIndex += clip * Canvas2.width;
        }
        if (y + height > Canvas2.clipBottom) {
            height -= y + height - Canvas2.clipBottom;
        }
        if (x < Canvas2.clipLeft) {
            final int clip = Canvas2.clipLeft - x;
            width -= clip;
            x = Canvas2.clipLeft;
            srcIndex += clip;
            dstIndex += clip;
            srcStep += clip;
            dstStep += clip;
        }
        if (x + width > Canvas2.clipRight) {
            final int clip = x + width - Canvas2.clipRight;
            width -= clip;
            srcStep += clip;
            dstStep += clip;
        }
        if (width > 0 && height > 0) {
            blendRows(srcIndex, width, pixels, srcStep, height, dstStep, dstIndex);
        }
    }

    /**
     * Adds the offsets and copies every pixel, so transparent 0 pixels also overwrite the canvas.
     */
    public final void drawSprite(int x, int y) {
        x += offsetX;
        y += offsetY;
        int dstIndex = x + y * Canvas2.width;
        int srcIndex = 0;
        int height = this.height, width = this.width;
        int dstStep = Canvas2.width - width;
        int srcStep = 0;
        if (y < Canvas2.clipTop) {
            final int clip = Canvas2.clipTop - y;
            height -= clip;
            y = Canvas2.clipTop;
            srcIndex += clip * width;
            dstIndex += clip * Canvas2.width;
        }
        if (y + height > Canvas2.clipBottom) {
            height -= y + height - Canvas2.clipBottom;
        }
        if (x < Canvas2.clipLeft) {
            final int clip = Canvas2.clipLeft - x;
            width -= clip;
            x = Canvas2.clipLeft;
            srcIndex += clip;
            dstIndex += clip;
            srcStep += clip;
            dstStep += clip;
        }
        if (x + width > Canvas2.clipRight) {
            final int clip = x + width - Canvas2.clipRight;
            width -= clip;
            srcStep += clip;
            dstStep += clip;
        }
        if (width > 0 && height > 0) {
            copyRows(dstIndex, width, height, srcStep, srcIndex, dstStep, pixels);
        }
    }

    public final void drawOutline(int x, int y, final int outlineColour) {
        // The working buffer is one pixel larger on each side so the outline can sit outside the
        // sprite's edge; it is allocated on every call.
        final int size = 1;
        final int width = this.width + size * 2;
        final int height = this.height + size * 2;
        final int[] outline = new int[width * height];
        // Only non-zero pixels are copied, which are the only ones that can differ from the new
        // array's zeros.
        for (int x2 = 0; x2 < this.width; x2++) {
            for (int y2 = 0; y2 < this.height; y2++) {
                if (pixels[x2 + y2 * this.width] != 0) {
                    outline[x2 + size + (y2 + size) * width] = pixels[x2 + y2 * this.width];
                }
            }
        }

        // A transparent cell takes outlineColour when its right, left, lower or upper neighbour
        // qualifies; several matches just write the same value again.
        for (int x2 = 0; x2 < width; x2++) {
            for (int y2 = 0; y2 < height; y2++) {
                if (outline[x2 + y2 * width] == 0) {
                    // Only positive values count as neighbours, so any pixel with the top bit set,
                    // such as an opaque ARGB value, never causes an outline. The checks read the
                    // same array they write, so cells already holding the outline colour are not
                    // neighbours, or the outline would spread down the scan.
                    if (x2 < width - 1 && outline[x2 + 1 + y2 * width] > 0 && outline[x2 + 1 + y2 * width] != outlineColour) {
                        outline[x2 + y2 * width] = outlineColour;
                    }
                    if (x2 > 0 && outline[x2 - 1 + y2 * width] > 0 && outline[x2 - 1 + y2 * width] != outlineColour) {
                        outline[x2 + y2 * width] = outlineColour;
                    }
                    if (y2 < height - 1 && outline[x2 + (y2 + 1) * width] > 0 && outline[x2 + (y2 + 1) * width] != outlineColour) {
                        outline[x2 + y2 * width] = outlineColour;
                    }
                    if (y2 > 0 && outline[x2 + (y2 - 1) * width] > 0 && outline[x2 + (y2 - 1) * width] != outlineColour) {
                        outline[x2 + y2 * width] = outlineColour;
                    }
                }
            }
        }

        // Moves the origin up and left by the border so the sprite's own pixels land where draw
        // would place them.
        x -= size;
        y -= size;
        x += offsetX;
        y += offsetY;
        int dstIndex = x + y * Canvas2.width;
        int srcIndex = 0;
        // Clipping works on the enlarged size, so its row skips use the buffer width.
        int clippedHeight = height, clippedWidth = width;
        int dstStep = Canvas2.width - clippedWidth;
        int srcStep = 0;
        if (y < Canvas2.clipTop) {
            final int clip = Canvas2.clipTop - y;
            clippedHeight -= clip;
            y = Canvas2.clipTop;
            srcIndex += clip * clippedWidth;
            dstIndex += clip * Canvas2.width;
        }
        if (y + clippedHeight > Canvas2.clipBottom) {
            clippedHeight -= y + clippedHeight - Canvas2.clipBottom;
        }
        if (x < Canvas2.clipLeft) {
            final int clip = Canvas2.clipLeft - x;
            clippedWidth -= clip;
            x = Canvas2.clipLeft;
            srcIndex += clip;
            dstIndex += clip;
            srcStep += clip;
            dstStep += clip;
        }
        if (x + clippedWidth > Canvas2.clipRight) {
            final int clip = x + clippedWidth - Canvas2.clipRight;
            clippedWidth -= clip;
            srcStep += clip;
            dstStep += clip;
        }
        if (clippedWidth > 0 && clippedHeight > 0)
            drawMaskedRows(outline, srcIndex, dstIndex, clippedWidth, clippedHeight, dstStep, srcStep);
    }

    /**
     * Adds the offsets and mixes at alpha 128 with inverse 128, an even mix; 0xFF0000 over
     * 0x0000FF gives 0x7F007F.
     */
    public final void drawHalfAlpha(int x, int y) {
        x += offsetX;
        y += offsetY;
        int dstIndex = x + y * Canvas2.width;
        int srcIndex = 0;
        int height = this.height, width = this.width;
        int depth = Canvas2.width - width;
        int srcStep = 0;
        if (y < Canvas2.clipTop) {
            final int clip = Canvas2.clipTop - y;
            height -= clip;
            y = Canvas2.clipTop;
            srcIndex += clip * width;
            dstIndex += clip * Canvas2.width;
        }
        if (y + height > Canvas2.clipBottom) {
            height -= y + height - Canvas2.clipBottom;
        }
        if (x < Canvas2.clipLeft) {
            final int clip = Canvas2.clipLeft - x;
            width -= clip;
            x = Canvas2.clipLeft;
            srcIndex += clip;
            dstIndex += clip;
            srcStep += clip;
            depth += clip;
        }
        if (x + width > Canvas2.clipRight) {
            final int clip = x + width - Canvas2.clipRight;
            width -= clip;
            srcStep += clip;
            depth += clip;
        }
        if (width > 0 && height > 0) {
            blendRowsAlpha(srcIndex, width, pixels, srcStep, height, depth, 128, dstIndex);
        }
    }

    /**
     * Maps each destination pixel back to a source pixel by stepping 16.16 fixed-point coordinates
     * around (centreX, centreY). Row line starts lineOffsets[line] pixels in and spans
     * lineWidths[line] pixels, so both arrays need height entries; every fetched pixel is written,
     * transparent ones included.
     */
    public final void drawRotated(int height, int angle, int[] lineWidths, int[] lineOffsets, int centreY, int destY, int destX, int width, int centreX)
    {
        try {
            final int startX = -width / 2;
            final int startY = -height / 2;

            // The angle divided by 326.11 is used as radians; times 65536 puts 1.0 at 65536.
            int sin = (int) (Math.sin(angle / 326.11) * 65536D);
            int cos = (int) (Math.cos(angle / 326.11) * 65536D);

            // Shifting left then arithmetically right keeps the low 24 bits sign-extended; values
            // within plus or minus 65536 pass unchanged.
            sin = sin << 8 >> 8;
            cos = cos << 8 >> 8;

            // Rotates the corner (startX, startY) about the centre and adds the centre, giving the
            // source point for the first destination pixel.
            int rowX = (centreX << 16) + (startY * sin + startX * cos);
            int rowY = (centreY << 16) + (startY * cos - startX * sin);
            int rowIndex = destX + destY * Canvas2.width;

            for (int line = 0; line < height; line++) {
                final int offset = lineOffsets[line];
                int dstIndex = rowIndex + offset;
                // Skips the row's leading offset by moving along the row direction in source
                // space.
                int srcX = rowX + cos * offset;
                int srcY = rowY - sin * offset;
                for (int n = -lineWidths[line]; n < 0; n++) {
                    Canvas2.setPixel(dstIndex++, pixels[(srcX >> 16) + (srcY >> 16) * this.width]);
                    // One destination step to the right moves the source point by (cos, -sin).
                    srcX += cos;
                    srcY -= sin;
                }

                // The next row starts one step along (sin, cos), at right angles to the row step.
                rowX += sin;
                rowY += cos;
                rowIndex += Canvas2.width;
            }
        } catch (Exception e) {
            // a read outside the sprite silently ends the draw
        }
    }

    /**
     * Reads only the old array and writes dest, so a new border pixel never spawns another. Unlike
     * drawOutline, any non-zero neighbour counts, the size does not grow, and the change is
     * permanent.
     */
    final void addBorder(int color) {
        final int[] dest = new int[width * height];
        int index = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = pixels[index];
                if (pixel == 0) {
                    if (x > 0 && pixels[index - 1] != 0) {
                        pixel = color;
                    } else if (y > 0 && pixels[index - width] != 0) {
                        pixel = color;
                    } else if (x < width - 1 && pixels[index + 1] != 0) {
                        pixel = color;
                    } else if (y < height - 1 && pixels[index + width] != 0) {
                        pixel = color;
                    }
                }
                dest[index++] = pixel;
            }
        }
        pixels = dest;
    }

    /**
     * Counts are negated so the loops run up to 0; width 10 gives quads -2 (8 pixels) and rest -2.
     * Pixels 0 and -1 are skipped, but dstIndex still advances so columns stay aligned.
     */
    private static void drawMaskedRows(final int[] src, int srcIndex, int dstIndex, int width, int height, int dstStep, int srcStep) {
        int quads = -(width >> 2);
        int rest = -(width & 3);
        for (int h = -height; h < 0; h++) {
            int colour, p;

            for (p = quads; p < 0; p++)
            {
                colour = src[srcIndex++];
                if (colour != 0 && colour != -1) {
                    Canvas2.setPixel(dstIndex++, colour);
                } else {
                    dstIndex++;
                }

                colour = src[srcIndex++];
                if (colour != 0 && colour != -1) {
                    Canvas2.setPixel(dstIndex++, colour);
                } else {
                    dstIndex++;
                }
                colour = src[srcIndex++];
                if (colour != 0 && colour != -1) {
                    Canvas2.setPixel(dstIndex++, colour);
                } else {
                    dstIndex++;
                }

                colour = src[srcIndex++];
                if (colour != 0 && colour != -1) {
                    Canvas2.setPixel(dstIndex++, colour);
                } else {
                    dstIndex++;
                }
            }

            for (p = rest; p < 0; p++)
            {
                colour = src[srcIndex++];
                if (colour != 0 && colour != -1) {
                    Canvas2.setPixel(dstIndex++, colour);
                } else {
                    dstIndex++;
                }

            }

            // Steps past the clipped columns in the source and the rest of the canvas row.
            dstIndex += dstStep;
            srcIndex += srcStep;
        }
    }

    /**
     * Same stepping as drawMaskedRows, but every pixel is written without a test.
     */
    private static void copyRows(int dstIndex, int width, int height, int srcStep, int srcIndex, int dstStep, int[] src) {
        final int quads = -(width >> 2);
        final int rest = -(width & 3);
        for (int row = -height; row < 0; row++) {
            for (int n = quads; n < 0; n++) {
                Canvas2.setPixel(dstIndex++, src[srcIndex++]);
                Canvas2.setPixel(dstIndex++, src[srcIndex++]);
                Canvas2.setPixel(dstIndex++, src[srcIndex++]);
                Canvas2.setPixel(dstIndex++, src[srcIndex++]);
            }

            for (int n = rest; n < 0; n++) {
                Canvas2.setPixel(dstIndex++, src[srcIndex++]);
            }

            dstIndex += dstStep;
            srcIndex += srcStep;
        }
    }

    /**
     * Each channel is multiplied by alpha before going to Canvas2.blendPixel with the inverse;
     * colour 0x804020 at alpha 64 passes 8192, 4096 and 2048.
     */
    private static void shadePixel(int dstIndex, int colour, int inverse, int alpha) {
        Canvas2.blendPixel(dstIndex, (colour >> 16 & 0xff) * alpha, (colour >> 8 & 0xff) * alpha, (colour & 0xff) * alpha, inverse, alpha);
    }

    private void blendRows(int srcIndex, int width, int[] src, int srcStep, int height, int dstStep, int dstIndex) {
        for (int h = -height; h < 0; h++) {
            for (int w = -width; w < 0; w++) {
                // Alpha 255 gives inverse 1 and alpha 0 gives 256, so the two weights always sum
                // to 256.
                final int alpha = pixels[srcIndex] >>> 24;
                final int inverse = 256 - alpha;
                int colour;

                if ((colour = src[srcIndex++]) != 0) {
                    shadePixel(dstIndex++, colour, inverse, alpha);
                } else {
                    dstIndex++;
                }
            }

            dstIndex += dstStep;
            srcIndex += srcStep;
        }
    }

    private static void blendRowsAlpha(int srcIndex, int width, int[] src, int srcStep, int height, int dstStep, int alpha, int dstIndex) {
        // The two weights sum to 256, so shifting right by 8 gives the mixed value.
        int inverse = 256 - alpha;
        for (int row = -height; row < 0; row++) {
            for (int col = -width; col < 0; col++) {
                final int colour;
                if ((colour = src[srcIndex++]) != 0) {
                    int background = Canvas2.pixels[dstIndex];
                    // Red and blue share one multiply under mask 0xff00ff and green gets its own;
                    // masking after the sum drops the bits below each channel. 0xFF0000 over
                    // 0x0000FF at 128 sums to 0x7F807F80, masks to 0x7F007F00, and shifts to
                    // 0x7F007F.
                    final int blended = ((colour & 0xff00ff) * alpha + (background & 0xff00ff) * inverse & 0xff00ff00)
                            + ((colour & 0xff00) * alpha + (background & 0xff00) * inverse & 0xff0000) >> 8;
                    Canvas2.setPixel(dstIndex++, blended);
                } else {
                    dstIndex++;
                }
            }

            dstIndex += dstStep;
            srcIndex += srcStep;
        }

    }
}
