package render;

/**
 * The software triangle fillers: flat, Gouraud and textured, writing into Canvas2.pixels through
 * Renderer.rowOffsets. Screen coordinates come as y1, y2, y3, x1, x2, x3. A pixel is filled when
 * its integer position lies inside the triangle, left and top edges included, so two triangles
 * that share an edge never both fill a pixel of it. Rows are clipped to the view
 * (Renderer.rowOffsets) and columns to 0..Canvas2.clipMax. Renderer.faceAlpha is the face's
 * alpha: 0 draws opaque, higher values let more of the pixel below show through.
 */
final class SoftwareTriangles {

    // Left and right column (exclusive) of each row of the current triangle.
    private static int[] spanLeft = new int[0];
    private static int[] spanRight = new int[0];
    private static int firstRow;
    private static int endRow;

    // A texture is drawn darker by picking one of the four copies that TextureCache.loadSprite
    // builds (full, 7/8, 3/4 and 5/8 brightness) and shifting it right by 0..3 bits, which needs
    // no multiply. shadeSteps[level] is the step (copy | shift << 2) closest to level / 128.
    private static final int[] shadeSteps = new int[128];

    static {
        double[] copies = {1.0, 0.875, 0.75, 0.625};
        for (int level = 0; level < 128; level++) {
            double best = Double.MAX_VALUE;
            for (int step = 0; step < 16; step++) {
                double error = Math.abs(copies[step & 3] / (1 << (step >> 2)) - level / 128.0);
                if (error < best) {
                    best = error;
                    shadeSteps[level] = step;
                }
            }
        }
    }

    private SoftwareTriangles() {
    }

    static void drawFlat(int y1, int y2, int y3, int x1, int x2, int x3, int rgb) {
        if (!scan(y1, y2, y3, x1, x2, x3)) {
            return;
        }
        int[] pixels = Canvas2.pixels;
        int alpha = Renderer.faceAlpha;
        for (int y = firstRow; y < endRow; y++) {
            int offset = Renderer.rowOffsets[y];
            for (int x = spanLeft[y]; x < spanRight[y]; x++) {
                pixels[offset + x] = alpha == 0 ? rgb : blend(rgb, pixels[offset + x], alpha);
            }
        }
    }

    /**
     * The 16-bit HSL colours are interpolated across the triangle and each pixel is converted
     * through Renderer.colorTable.
     */
    static void drawGouraud(int y1, int y2, int y3, int x1, int x2, int x3, int hsl1, int hsl2, int hsl3) {
        if (!scan(y1, y2, y3, x1, x2, x3)) {
            return;
        }
        Gradient colour = new Gradient(y1, y2, y3, x1, x2, x3, hsl1, hsl2, hsl3);
        int[] pixels = Canvas2.pixels;
        int[] colorTable = Renderer.colorTable;
        int alpha = Renderer.faceAlpha;
        for (int y = firstRow; y < endRow; y++) {
            int offset = Renderer.rowOffsets[y];
            long value = colour.at(spanLeft[y], y);
            for (int x = spanLeft[y]; x < spanRight[y]; x++, value += colour.stepX) {
                // Rounding can carry a value just past the corners' range at the edges.
                int rgb = colorTable[Math.max(0, Math.min(65535, (int) (value >> 16)))];
                pixels[offset + x] = alpha == 0 ? rgb : blend(rgb, pixels[offset + x], alpha);
            }
        }
    }

    /**
     * Maps the texture onto the plane through the view-space points p1, p2, p3: p1 is the
     * texture's corner, p2 the end of its first row and p3 the end of its first column; beyond
     * them it repeats. Each pixel's texel is found where the ray through it meets that plane, so
     * the mapping keeps its perspective. shade1..3 are light levels (0..127, 128 being the
     * texture's own brightness).
     */
    static void drawTextured(int y1, int y2, int y3, int x1, int x2, int x3, int shade1, int shade2, int shade3,
                             int px1, int px2, int px3, int py1, int py2, int py3, int pz1, int pz2, int pz3,
                             int textureId, int focalLength) {
        if (!scan(y1, y2, y3, x1, x2, x3)) {
            return;
        }
        TexturePlane plane = new TexturePlane(px1, px2, px3, py1, py2, py3, pz1, pz2, pz3, focalLength);
        Gradient shade = new Gradient(y1, y2, y3, x1, x2, x3, shade1, shade2, shade3);
        Texture texture = new Texture(textureId);
        int alpha = Renderer.faceAlpha;
        for (int y = firstRow; y < endRow; y++) {
            int offset = Renderer.rowOffsets[y];
            int left = spanLeft[y];
            double u = plane.u(left, y);
            double v = plane.v(left, y);
            double w = plane.w(left, y);
            long level = shade.at(left, y);
            for (int x = left; x < spanRight[y]; x++) {
                if (w != 0.0) {
                    int size = texture.size;
                    texture.plot(offset + x, (int) Math.floor(u * size / w), (int) Math.floor(v * size / w), (int) (level >> 16), alpha);
                }
                u += plane.uStep;
                v += plane.vStep;
                w += plane.wStep;
                level += shade.stepX;
            }
        }
    }

    /**
     * A ground tile's textured triangle, mapped as drawTextured maps a model's with the scene's
     * focal length. Without perspectiveCorrect the texture position is found at the three
     * corners only and interpolated linearly between them.
     */
    static void drawTexturedTile(int y1, int y2, int y3, int x1, int x2, int x3, int shade1, int shade2, int shade3,
                                 int px1, int px2, int px3, int py1, int py2, int py3, int pz1, int pz2, int pz3,
                                 int textureId, boolean perspectiveCorrect) {
        if (perspectiveCorrect) {
            drawTextured(y1, y2, y3, x1, x2, x3, shade1, shade2, shade3, px1, px2, px3, py1, py2, py3, pz1, pz2, pz3, textureId, Scene.focalLength);
            return;
        }
        if (!scan(y1, y2, y3, x1, x2, x3)) {
            return;
        }
        TexturePlane plane = new TexturePlane(px1, px2, px3, py1, py2, py3, pz1, pz2, pz3, Scene.focalLength);
        Texture texture = new Texture(textureId);
        int size = texture.size;
        Gradient u = new Gradient(y1, y2, y3, x1, x2, x3, plane.texel(x1, y1, size, true), plane.texel(x2, y2, size, true), plane.texel(x3, y3, size, true));
        Gradient v = new Gradient(y1, y2, y3, x1, x2, x3, plane.texel(x1, y1, size, false), plane.texel(x2, y2, size, false), plane.texel(x3, y3, size, false));
        Gradient shade = new Gradient(y1, y2, y3, x1, x2, x3, shade1, shade2, shade3);
        int alpha = Renderer.faceAlpha;
        for (int y = firstRow; y < endRow; y++) {
            int offset = Renderer.rowOffsets[y];
            int left = spanLeft[y];
            long tu = u.at(left, y);
            long tv = v.at(left, y);
            long level = shade.at(left, y);
            for (int x = left; x < spanRight[y]; x++) {
                texture.plot(offset + x, (int) (tu >> 16), (int) (tv >> 16), (int) (level >> 16), alpha);
                tu += u.stepX;
                tv += v.stepX;
                level += shade.stepX;
            }
        }
    }

    /**
     * Fills spanLeft/spanRight for the rows the triangle covers inside the view and sets
     * firstRow..endRow. Returns false when no row is left.
     */
    private static boolean scan(int y1, int y2, int y3, int x1, int x2, int x3) {
        int rows = Renderer.rowOffsets.length;
        if (spanLeft.length < rows) {
            spanLeft = new int[rows];
            spanRight = new int[rows];
        }
        // Sort the corners by row: (ya, xa) top, (yb, xb) middle, (yc, xc) bottom.
        int ya = y1;
        int xa = x1;
        int yb = y2;
        int xb = x2;
        int yc = y3;
        int xc = x3;
        if (yb < ya) {
            int t = ya; ya = yb; yb = t;
            t = xa; xa = xb; xb = t;
        }
        if (yc < yb) {
            int t = yb; yb = yc; yc = t;
            t = xb; xb = xc; xc = t;
        }
        if (yb < ya) {
            int t = ya; ya = yb; yb = t;
            t = xa; xa = xb; xb = t;
        }
        firstRow = Math.max(ya, 0);
        endRow = Math.min(yc, rows);
        if (firstRow >= endRow) {
            return false;
        }
        int clipMax = Canvas2.clipMax;
        for (int y = firstRow; y < endRow; y++) {
            // The long edge runs from top to bottom, the short ones through the middle corner.
            int edge1 = edgeColumn(xa, ya, xc, yc, y);
            int edge2 = y < yb ? edgeColumn(xa, ya, xb, yb, y) : edgeColumn(xb, yb, xc, yc, y);
            spanLeft[y] = Math.max(Math.min(edge1, edge2), 0);
            spanRight[y] = Math.min(Math.max(edge1, edge2), clipMax + 1);
        }
        return true;
    }

    // The first column at or right of the edge in row y (ya <= y < yb).
    private static int edgeColumn(int xa, int ya, int xb, int yb, int y) {
        long height = yb - ya;
        long numerator = (long) xa * height + (long) (xb - xa) * (y - ya);
        return (int) Math.floorDiv(numerator + height - 1, height);
    }

    /**
     * Mixes rgb over the pixel below: alpha / 256 of the result comes from below.
     */
    private static int blend(int rgb, int below, int alpha) {
        int keep = 256 - alpha;
        return ((rgb & 0xff00ff) * keep + (below & 0xff00ff) * alpha & 0xff00ff00)
                + ((rgb & 0xff00) * keep + (below & 0xff00) * alpha & 0xff0000) >>> 8;
    }

    /**
     * A value given at the three corners, as a plane over the screen: value(x, y) in 16.16 fixed
     * point, and its change per column.
     */
    private static final class Gradient {
        final long stepX;
        final long stepY;
        final long origin;
        final int x1;
        final int y1;

        Gradient(int y1, int y2, int y3, int x1, int x2, int x3, int value1, int value2, int value3) {
            long area = (long) (x2 - x1) * (y3 - y1) - (long) (x3 - x1) * (y2 - y1);
            this.x1 = x1;
            this.y1 = y1;
            this.origin = (long) value1 << 16;
            if (area == 0) {
                // Corners on one line cover no pixel, so no value is ever read.
                stepX = 0;
                stepY = 0;
                return;
            }
            long d2 = value2 - value1;
            long d3 = value3 - value1;
            stepX = ((d2 * (y3 - y1) - d3 * (y2 - y1)) << 16) / area;
            stepY = ((d3 * (x2 - x1) - d2 * (x3 - x1)) << 16) / area;
        }

        long at(int x, int y) {
            return origin + stepX * (x - x1) + stepY * (y - y1);
        }
    }

    /**
     * The texture plane through the view-space points p1, p2, p3, seen from the eye. With
     * a = p2 - p1 and b = p3 - p1, the ray r = (x - centerX, y - centerY, focalLength) through
     * a pixel meets the plane at p1 + u a + v b, where u = r.(b x p1) / r.(a x b) and
     * v = r.(p1 x a) / r.(a x b). The three dot products change by a fixed step per column.
     */
    private static final class TexturePlane {
        final double uX, uY, uZ;
        final double vX, vY, vZ;
        final double wX, wY, wZ;
        final double uStep;
        final double vStep;
        final double wStep;
        final int focalLength;

        TexturePlane(int px1, int px2, int px3, int py1, int py2, int py3, int pz1, int pz2, int pz3, int focalLength) {
            double ax = px2 - px1;
            double ay = py2 - py1;
            double az = pz2 - pz1;
            double bx = px3 - px1;
            double by = py3 - py1;
            double bz = pz3 - pz1;
            // b x p1, p1 x a and a x b.
            uX = by * pz1 - bz * py1;
            uY = bz * px1 - bx * pz1;
            uZ = bx * py1 - by * px1;
            vX = py1 * az - pz1 * ay;
            vY = pz1 * ax - px1 * az;
            vZ = px1 * ay - py1 * ax;
            wX = ay * bz - az * by;
            wY = az * bx - ax * bz;
            wZ = ax * by - ay * bx;
            uStep = uX;
            vStep = vX;
            wStep = wX;
            this.focalLength = focalLength;
        }

        double u(int x, int y) {
            return uX * (x - Renderer.centerX) + uY * (y - Renderer.centerY) + uZ * focalLength;
        }

        double v(int x, int y) {
            return vX * (x - Renderer.centerX) + vY * (y - Renderer.centerY) + vZ * focalLength;
        }

        double w(int x, int y) {
            return wX * (x - Renderer.centerX) + wY * (y - Renderer.centerY) + wZ * focalLength;
        }

        // The texel column (u) or row of the pixel at (x, y), for the linear mapping.
        int texel(int x, int y, int size, boolean column) {
            double w = w(x, y);
            if (w == 0.0) {
                return 0;
            }
            return (int) Math.floor((column ? u(x, y) : v(x, y)) * size / w);
        }
    }

    /**
     * One texture as TextureCache.loadSprite holds it: size x size texels (64 with
     * Renderer.smoothing, else 128), followed by its three darker copies.
     */
    private static final class Texture {
        final int[] texels;
        final int size;
        final int shift;
        final boolean transparent;

        Texture(int textureId) {
            texels = TextureCache.loadSprite(textureId);
            size = Renderer.smoothing ? 64 : 128;
            shift = Renderer.smoothing ? 6 : 7;
            transparent = TextureCache.hasTransparentPixel[textureId];
        }

        void plot(int index, int u, int v, int level, int alpha) {
            int texel = (v & size - 1) << shift | u & size - 1;
            // 0 is a transparent texel in every copy, so the full-brightness one decides.
            if (transparent && texels[texel] == 0) {
                return;
            }
            int step = shadeSteps[Math.max(0, Math.min(127, level))];
            int rgb = texels[(step & 3) << shift + shift | texel] >>> (step >> 2);
            int[] pixels = Canvas2.pixels;
            pixels[index] = alpha == 0 ? rgb : blend(rgb, pixels[index], alpha);
        }
    }
}
