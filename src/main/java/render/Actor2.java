package render;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * An off-screen image buffer (not an actor): one screen area that the client draws into through
 * Canvas2 and then presents on its host's component, or copies into a larger frame. image
 * shares pixels, so drawing into pixels changes the image with no copy.
 */
public final class Actor2 {
    public final Client host;
    public final int width;
    public final int height;
    public final int[] pixels;
    public final BufferedImage image;
    // Counts the times the buffer was presented on the host.
    public int drawCount;

    public Actor2(Client host, int width, int height) {
        this.host = host;
        this.width = width;
        this.height = height;
        this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        this.pixels = ((DataBufferInt) this.image.getRaster().getDataBuffer()).getData();
    }

    /**
     * Copies the buffer into dst (dstWidth * dstHeight, row-major) with its top-left corner at row
     * y, column x. Note the order: y comes first. What falls outside dst is cut off.
     */
    public void draw(int y, int x, int[] dst, int dstWidth, int dstHeight) {
        int left = Math.max(x, 0);
        int top = Math.max(y, 0);
        int right = Math.min(x + width, dstWidth);
        int bottom = Math.min(y + height, dstHeight);
        for (int row = top; row < bottom && left < right; row++) {
            System.arraycopy(pixels, (row - y) * width + left - x, dst, row * dstWidth + left, right - left);
        }
    }
}
