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
    // Half the 3D view's width and height: projectModel skips a model that lies wholly farther
    // than these from the centre of the view.
    public static int clipHalfWidth;
    public static int clipHalfHeight;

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

    /**
     * Makes the height x width rectangle at (left, top) of the target the 3D view: the clip, the
     * fillers' last column and the half extents that projectModel culls against. The projection
     * itself (Renderer.resetViewport) is laid over the whole target, so the item-icon callers pass
     * (size, 0, 0, 0, size): the whole target. The fourth value is 0 there too, and nothing in
     * the view depends on it, so it is not read.
     */
    public static void setViewport(int height, int left, int top, int unused, int width) {
        setClip(left, top, left + width, top + height);
        clipMax = Math.min(left + width, Canvas2.width) - 1;
        clipHalfWidth = width / 2;
        clipHalfHeight = height / 2;
    }

    /**
     * Draws model into the target as an item icon: turned by yaw about its vertical axis and by
     * roll about the axis toward the viewer, placed at (x, y, z) from the eye, and seen by an eye
     * pitched down by pitch (angles in 2048ths of a turn, as Renderer.sinTable). The projection
     * is centred on Renderer.centerX/centerY with a focal length of its own, so icons keep their
     * size whatever the game camera's zoom.
     */
    public static void drawModel(Model model, int yaw, int roll, int pitch, int x, int y, int z) {
        final int focalLength = 512;
        int yawSin = Renderer.sinTable[yaw];
        int yawCos = Renderer.cosTable[yaw];
        int rollSin = Renderer.sinTable[roll];
        int rollCos = Renderer.cosTable[roll];
        int pitchSin = Renderer.sinTable[pitch];
        int pitchCos = Renderer.cosTable[pitch];
        // Depths are kept relative to the model origin's, as the rasteriser's depth buckets are.
        int originDepth = y * pitchSin + z * pitchCos >> 16;
        boolean clipped = false;
        for (int v = 0; v < model.vertexCount; v++) {
            int vx = model.vertexX[v];
            int vy = model.vertexY[v];
            int vz = model.vertexZ[v];
            int turned = vz * yawSin + vx * yawCos >> 16;
            vz = vz * yawCos - vx * yawSin >> 16;
            vx = turned;
            turned = vy * rollSin + vx * rollCos >> 16;
            vy = vy * rollCos - vx * rollSin >> 16;
            vx = turned + x;
            vy += y;
            vz += z;
            int eyeY = vy * pitchCos - vz * pitchSin >> 16;
            int depth = vy * pitchSin + vz * pitchCos >> 16;
            ScratchBuffers.relativeDepth[v] = depth - originDepth;
            if (depth >= 50) {
                ScratchBuffers.screenX[v] = Renderer.centerX + vx * focalLength / depth;
                ScratchBuffers.screenY[v] = Renderer.centerY + eyeY * focalLength / depth;
            } else {
                ScratchBuffers.screenX[v] = -5000;
                clipped = true;
            }
            // Textured faces and faces cut at the near plane need the view-space points.
            ScratchBuffers.viewX[v] = vx;
            ScratchBuffers.viewY[v] = eyeY;
            ScratchBuffers.depths[v] = depth;
        }
        // Icons are drawn into the target by software, whichever renderer draws the scene.
        Renderer.defaultRenderer.drawModel(0, model, clipped, false, false, x, y, z, 0L, focalLength);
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
        fillRectAlpha(x, y, rectHeight, rectWidth, colour, 256);
    }

    /**
     * Mixes colour over the pixels with weight alpha out of 256; at 256 colour replaces them.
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
        // A rectangle wholly outside the clip is left with a size of 0 or less and draws nothing.
        int inverse = 256 - alpha;
        // Red and blue share one multiply and green takes another; each product stays within its
        // own 16 bits, as in Sprite's blends.
        int redBlue = (colour & 0xff00ff) * alpha;
        int green = (colour & 0xff00) * alpha;
        for (int row = 0; row < rectHeight; row++) {
            int index = x + (y + row) * width;
            for (int column = 0; column < rectWidth; column++) {
                if (alpha == 256) {
                    setPixel(index++, colour);
                    continue;
                }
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
