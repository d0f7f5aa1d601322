package render;

/**
 * The 2D raster target that sprites, fonts, boxes and item icons draw into: one RGB int per
 * pixel, row-major, with its size and clip. All state is static so that drawing code needs no
 * reference to it; BitmapFont extends it only to read these fields bare. Clip bounds are
 * top/left inclusive and bottom/right exclusive.
 */
public class Canvas2 {
    public static int[] pixels;
    public static int width;
    public static int height;
    public static int clipTop;
    public static int clipBottom;
    public static int clipLeft;
    public static int clipRight;
    // Last column the software triangle fillers may write; faces reaching past it take the
    // edge-clipping path. It follows the target, not the 2D clip.
    public static int clipMax;

    /**
     * Makes pixels (width * height, row-major) the target and opens the clip to all of it.
     */
    public static void setTarget(int height, int width, int[] pixels) {
        Canvas2.pixels = pixels;
        Canvas2.width = width;
        Canvas2.height = height;
        clipMax = width - 1;
        resetClip();
    }

    public static void resetClip() {
        clipLeft = 0;
        clipTop = 0;
        clipRight = width;
        clipBottom = height;
    }

    /**
     * The clip is kept inside the target, so a clip wider than the target cannot make a draw
     * write past a row or the array.
     */
    public static void setClip(int left, int top, int right, int bottom) {
        clipLeft = Math.max(left, 0);
        clipTop = Math.max(top, 0);
        clipRight = Math.min(right, width);
        clipBottom = Math.min(bottom, height);
    }

    /**
     * Every opaque write goes through here. Its callers have already clipped the index.
     */
    public static void setPixel(int index, int rgb) {
        pixels[index] = rgb;
    }

    /**
     * The channels come already multiplied by alpha, and inverse (256 - alpha) weights the
     * pixel underneath, so alpha itself is not needed for the software blend.
     */
    public static void blendPixel(int index, int red, int green, int blue, int inverse, int alpha) {
        int background = pixels[index];
        int r = red + (background >> 16 & 0xff) * inverse >> 8;
        int g = green + (background >> 8 & 0xff) * inverse >> 8;
        int b = blue + (background & 0xff) * inverse >> 8;
        setPixel(index, r << 16 | g << 8 | b);
    }

    public static void drawHorizontalLine(int y, int colour, int length, int x) {
        fillRect(1, y, x, colour, length);
    }

    public static void drawRectOutline(int x, int rectWidth, int rectHeight, int colour, int y) {
        fillRect(1, y, x, colour, rectWidth);
        fillRect(1, y + rectHeight - 1, x, colour, rectWidth);
        fillRect(rectHeight, y, x, colour, 1);
        fillRect(rectHeight, y, x + rectWidth - 1, colour, 1);
    }

    public static void fillRect(int rectHeight, int y, int x, int colour, int rectWidth) {
        if (x < clipLeft) {
            rectWidth -= clipLeft - x;
            x = clipLeft;
        }
        if (y < clipTop) {
            rectHeight -= clipTop - y;
            y = clipTop;
        }
        if (x + rectWidth > clipRight) {
            rectWidth = clipRight - x;
        }
        if (y + rectHeight > clipBottom) {
            rectHeight = clipBottom - y;
        }
        // A rectangle wholly outside the clip is left with a size of 0 or less and draws nothing.
        for (int row = 0; row < rectHeight; row++) {
            int index = x + (y + row) * width;
            for (int column = 0; column < rectWidth; column++) {
                setPixel(index++, colour);
            }
        }
    }

    /**
     * Mixes colour over the pixels with weight alpha out of 256.
     */
    public static void fillRectAlpha(int x, int y, int rectHeight, int rectWidth, int colour, int alpha) {
        if (x < clipLeft) {
            rectWidth -= clipLeft - x;
            x = clipLeft;
        }
        if (y < clipTop) {
            rectHeight -= clipTop - y;
            y = clipTop;
        }
        if (x + rectWidth > clipRight) {
            rectWidth = clipRight - x;
        }
        if (y + rectHeight > clipBottom) {
            rectHeight = clipBottom - y;
        }
        int inverse = 256 - alpha;
        // Red and blue share one multiply and green takes another; each product stays within its
        // own 16 bits, as in Sprite's blends.
        int redBlue = (colour & 0xff00ff) * alpha;
        int green = (colour & 0xff00) * alpha;
        for (int row = 0; row < rectHeight; row++) {
            int index = x + (y + row) * width;
            for (int column = 0; column < rectWidth; column++) {
                int background = pixels[index];
                setPixel(index++, (redBlue + (background & 0xff00ff) * inverse & 0xff00ff00)
                        + (green + (background & 0xff00) * inverse & 0xff0000) >>> 8);
            }
        }
    }

    public static void blendRow(int x, int y, int length, int colour, int alpha) {
        fillRectAlpha(x, y, 1, length, colour, alpha);
    }
}
