/*
 * Callback handed one point at a time as x, y, u, v and a color.
 */
package render;

public interface PixelVisitor {

    void next(int x, int y, int u, int v, int color);
}
