/*
 * Keeps shared software-rendering state behind a static front end: reciprocal and trigonometric
 * tables filled once in the static initializer, viewport row offsets and centre, and
 * activeRenderer, the backend to which each static draw call is forwarded. Subclasses supply the
 * abstract primitives. projectModel rotates a model by caller-supplied yaw and pitch, culls it
 * against depths 50 to 3500 and the clip rectangle, tests the mouse ray for picking, fills
 * ScratchBuffers per vertex and then calls activeRenderer.drawModel. centerX and centerY stay 0
 * until setViewport or resetViewport runs.
 */
package render;

import java.awt.image.BufferedImage;

public abstract class Renderer {

    public static final int[] colorTable = new int[65536];
    /**
     * Entry i holds 32768 / i truncated, e.g. i 3 gives 10922; entry 0 is never written and stays
     * 0, since the loop starts at 1 to avoid dividing by zero.
     */
    public static final int[] invSmallTable = new int[512];
    /**
     * Entry i holds 65536 / i, e.g. i 100 gives 655; entry 0 also stays 0.
     */
    public static final int[] invDepthTable = new int[4086];
    /**
     * Sine and cosine of i × 0.0030679615 radians, scaled by 65536 and truncated toward zero; i
     * 512 gives an angle near 1.5708, so sine near 65536 and cosine near 0.
     */
    public static final int[] sinTable = new int[4086];
    public static final int[] cosTable = new int[4086];
    /**
     * Projection origin in pixels, half the viewport size truncated; the picking ray is also
     * measured from this point.
     */
    public static int centerX;
    public static int centerY;
    public static boolean enabled = true;
    /**
     * rowOffsets[y] is width × y, so a pixel's index in a row-major buffer is rowOffsets[y] + x.
     */
    public static int[] rowOffsets;
    static final TriangleRasterizer defaultRenderer;
    /**
     * Backend that receives every static draw call; it starts as defaultRenderer, which isDefault
     * and runWithDefault compare against and install.
     */
    static Renderer activeRenderer;
    public static boolean smoothing = true;
    public static boolean edgeClipped;
    public static int faceAlpha;

    static {
        defaultRenderer = new TriangleRasterizer();
        activeRenderer = defaultRenderer;
        for (int i = 1; i < 512; i++) {
            invSmallTable[i] = 32768 / i;
        }
        for (int i = 1; i < 4086; i++) {
            invDepthTable[i] = 65536 / i;
        }
        for (int i = 0; i < 4086; i++) {
            sinTable[i] = (int)(65536.0 * Math.sin(i * 0.0030679615));
            cosTable[i] = (int)(65536.0 * Math.cos(i * 0.0030679615));
        }
    }


    protected Renderer() {
    }

    /**
     * E.g. 640 × 480 gives rowOffsets[2] = 1280 and centre (320, 240); an odd width such as 641
     * still gives centerX 320, and height 0 leaves rowOffsets empty.
     */
    public static void setViewport(final int width, final int height) {
        rowOffsets = new int[height];
        for(int y = 0; y < height; ++y) {
            rowOffsets[y] = width * y;
        }
        centerX = width / 2;
        centerY = height / 2;
    }

    /**
     * Same as setViewport but sized from Canvas2.width and Canvas2.height.
     */
    public static void resetViewport() {
        rowOffsets = new int[Canvas2.height];
        for(int y = 0; y < Canvas2.height; ++y) {
            rowOffsets[y] = Canvas2.width * y;
        }
        centerX = Canvas2.width / 2;
        centerY = Canvas2.height / 2;
    }

    /**
     * This and the other static draw methods pass their arguments unchanged to whatever
     * activeRenderer is at call time.
     */
    public static void drawSprite(final TileGeometry termCoord, final int x, final int y, final int colorOverride) {
        activeRenderer.renderSprite(termCoord, x, y, colorOverride);
    }

    public static void drawTile(final LocObject cloth, final int x, final int y) {
        activeRenderer.renderTile(cloth, x, y);
    }

    public static void drawTriangle(final TileGeometry geometry, final int x0, final int y0, final int z0, final int x1, final int y1, final int z1, final int x2, final int y2, final int z2, final int u0, final int v0, final int u1, final int v1, final int u2, final int v2) {
        activeRenderer.renderTriangle(geometry, x0, y0, z0, x1, y1, z1, x2, y2, z2, u0, v0, u1, v1, u2, v2);
    }

    public static void drawTexturedQuad(final TileGeometry cloth, final int x0, final int z0, final int u0, final int v0, final int x1, final int z1, final int u1, final int v1, final int x2, final int z2, final int u2, final int v2, final int x3, final int z3, final int u3, final int v3, final int color0, final int color1) {
        activeRenderer.renderTexturedQuad(cloth, x0, z0, u0, v0, x1, z1, u1, v1, x2, z2, u2, v2, x3, z3, u3, v3, color0, color1);
    }

    public static void drawLine(final Actor2 shape, final int width, final int colorOverride) {
        activeRenderer.renderLine(shape, width, colorOverride);
    }

    public static void flush() {
        activeRenderer.clear();
    }

    public static BufferedImage getFrame() {
        return activeRenderer.createImage();
    }

    abstract void endFrame();

    abstract void drawPixel(final int n, final int n2, final int n3);

    abstract void fillRect(final int n, final int n2, final int n3, final int n4);

    abstract void clear();

    abstract void renderSprite(final TileGeometry p0, final int p1, final int p2, final int p3);

    abstract void renderTile(final LocObject tileData, final int width, final int height);

    abstract void renderTriangle(final TileGeometry geometry, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8, final int n9, final int n10, final int n11, final int n12, final int n13, final int n14, final int n15);


    abstract void renderTexturedQuad(final TileGeometry p0, final int p1, final int p2, final int p3, final int p4, final int p5, final int p6, final int p7, final int p8, final int p9, final int p10, final int p11, final int p12, final int p13, final int p14, final int p15, final int p16, final int p17, final int p18);

    abstract void renderTileScaled(final LocObject tileData, final int x, final int y, final int width, final int height, final int textureId, final int u0, final int v0, final int u1, final int v1, final int color);

    abstract void renderLine(final Actor2 shape, final int width, final int colorOverride);

    /**
     * projectModel passes, in order, the rotation index, the model, whether any vertex fell nearer
     * than depth 50, the hover flag, model.recordPicks, the model position x, y, z, the pick id
     * and Scene.focalLength.
     */
    abstract void drawModel(final int modelIdx, final Model model, final boolean v, final boolean x, final boolean ey, final int offsetX, final int offsetY, final int rotX, final long rotZ, final int rotY);

    abstract int getPixelCount();

    abstract BufferedImage createImage();

    public static boolean isDefault() {
        return Renderer.activeRenderer == Renderer.defaultRenderer;
    }

    /**
     * The previous backend is restored in finally, so it comes back even if p throws, and nested
     * calls unwind to their own saved value.
     */
    public static void runWithDefault(final Runnable p) {
        final Renderer outer = Renderer.activeRenderer;
        Renderer.activeRenderer = Renderer.defaultRenderer;
        try {
            p.run();
        }
        finally {
            Renderer.activeRenderer = outer;
        }
    }

    /**
     * Arguments go positionally, so srcH, srcY, srcX, srcW, flags and tint fill the parameters
     * renderTileScaled names textureId, u0, v0, u1, v1 and color.
     */
    public static void drawTileScaled(final LocObject src, final int dstX, final int dstY, final int dstW, final int dstH, final int srcH, final int srcY, final int srcX, final int srcW, final int flags, final int tint) {
        activeRenderer.renderTileScaled(src, dstX, dstY, dstW, dstH, srcH, srcY, srcX, srcW, flags, tint);
    }

    /**
     * yawSin, yawCos, pitchSin and pitchCos are 16.16 fixed-point values, as each product is
     * shifted right by 16; the model origin is turned by yaw in the x–z plane and then by pitch,
     * as each vertex is later.
     */
    public static void projectModel(final Model model, final int z, final int yawCos, final int x, final int yawSin, final int y, final int pitchSin, final int pitchCos, final long pickId, final int rotation) {
        final int rotatedZ = z * yawCos - x * yawSin >> 16;
        final int centerDepth = y * pitchSin + rotatedZ * pitchCos >> 16;
        final int radiusDepth = model.radius * pitchCos >> 16;
        // farDepth is the deepest point the radius reaches; e.g. centerDepth 30 with radiusDepth
        // 15 gives 45, so the whole model lies nearer than 50 and is skipped.
        final int farDepth;
        // cull the whole model against the near/far planes and the screen edges
        if ((farDepth = centerDepth + radiusDepth) <= 50 || centerDepth >= 3500) {
            return;
        }
        final int viewX;
        // Dividing by farDepth gives the smallest offset the model can have on screen, so it is
        // dropped only if even its left edge lands at or past the right clip edge; e.g. viewX 600,
        // radius 100, focalLength 512, farDepth 1000 give 256.
        if (((viewX = z * yawSin + x * yawCos >> 16) - model.radius) * Scene.focalLength / farDepth >= Canvas2.clipHalfWidth) {
            return;
        }
        if ((viewX + model.radius) * Scene.focalLength / farDepth <= -Canvas2.clipHalfWidth) {
            return;
        }
        final int viewY = y * pitchCos - rotatedZ * pitchSin >> 16;
        final int radiusHeight = model.radius * pitchSin >> 16;
        if ((viewY + radiusHeight) * Scene.focalLength / farDepth <= -Canvas2.clipHalfHeight) {
            return;
        }
        // Here the model height, scaled by pitchCos, is added to the radius extent before being
        // taken from viewY, and the result is compared with the positive clip edge.
        if ((viewY - (radiusHeight + (model.height * pitchCos >> 16))) * Scene.focalLength / farDepth >= Canvas2.clipHalfHeight) {
            return;
        }
        final int nearExtent = radiusDepth + (model.height * pitchSin >> 16);
        boolean clipped = false;
        // True when the model's nearest extent, radius and height tilted into depth, may reach
        // depth 50.
        final boolean nearPlane = centerDepth - nearExtent <= 50;
        // keepView makes the vertex loop also store view-space coordinates and depth, either
        // because the model may cross the near plane or because keepViewCoords is positive.
        final boolean keepView = nearPlane || model.keepViewCoords > 0;
        boolean hovered = false;
        // Picking runs only for a positive pickId while Model.pickingEnabled is set, and uses the
        // camera angles from Scene rather than this method's parameters.
        if (pickId > 0L && Model.pickingEnabled) {
            final int boundsX = model.boundsCenterX + x;
            final int boundsY = y + model.boundsCenterY;
            final int boundsZ = z + model.boundsCenterZ;
            final int camPitchSin = Scene.pitchSin;
            final int camPitchCos = Scene.pitchCos;
            final int camYawSin = Scene.yawSin;
            final int camYawCos = Scene.yawCos;
            // mouse ray between the near (50) and far (3500) planes
            final int nearRayX = (Model.mouseX - centerX) * 50 / Scene.focalLength;
            // Each ray coordinate is the mouse offset from the centre times depth over
            // focalLength; e.g. 100 pixels right with focalLength 512 gives x 9 at depth 50 and
            // 683 at depth 3500.
            final int nearRayY = (Model.mouseY - centerY) * 50 / Scene.focalLength;
            final int farRayX = (Model.mouseX - centerX) * 3500 / Scene.focalLength;
            final int farRayY = (Model.mouseY - centerY) * 3500 / Scene.focalLength;
            final int nearY = Model.pitchRotateY(nearRayY, 50, camPitchCos, camPitchSin);
            final int nearPitchZ = Model.pitchRotateZ(nearRayY, 50, camPitchCos, camPitchSin);
            final int farY = Model.pitchRotateY(farRayY, 3500, camPitchCos, camPitchSin);
            final int farPitchZ = Model.pitchRotateZ(farRayY, 3500, camPitchCos, camPitchSin);
            final int nearX = Model.yawRotateX(nearRayX, nearPitchZ, camYawCos, camYawSin);
            final int nearZ = Model.yawRotateZ(nearRayX, nearPitchZ, camYawCos, camYawSin);
            final int farX = Model.yawRotateX(farRayX, farPitchZ, camYawCos, camYawSin);
            final int farZ = Model.yawRotateZ(farRayX, farPitchZ, camYawCos, camYawSin);
            // The rotated ray segment is held as a midpoint plus a half-length vector, with
            // absolute half-lengths, the form the box test below compares against.
            final int midX = (nearX + farX) / 2;
            final int midY = (nearY + farY) / 2;
            final int midZ = (nearZ + farZ) / 2;
            final int halfX = (farX - nearX) / 2;
            final int halfY = (farY - nearY) / 2;
            final int halfZ = (farZ - nearZ) / 2;
            final int absX = Math.abs(halfX);
            final int absY = Math.abs(halfY);
            final int absZ = Math.abs(halfZ);
            final int dx = midX - boundsX;
            final int dy = midY - boundsY;
            // dx, dy, dz run from the box centre to the segment midpoint; the test below compares
            // them along the world axes, then along each axis crossed with the segment direction,
            // and any failing comparison means no hit.
            final int dz = midZ - boundsZ;
            // separating axis test of the ray segment against the bounding box
            if (Math.abs(dx) <= model.boundsHalfX + absX && Math.abs(dy) <= model.boundsHalfY + absY && Math.abs(dz) <= model.boundsHalfZ + absZ
                    && Math.abs(dz * halfY - dy * halfZ) <= model.boundsHalfY * absZ + model.boundsHalfZ * absY
                    && Math.abs(dx * halfZ - dz * halfX) <= model.boundsHalfX * absZ + model.boundsHalfZ * absX
                    && Math.abs(dy * halfX - dx * halfY) <= model.boundsHalfX * absY + model.boundsHalfY * absX) {
                // Models with recordPicks append pickId to Model.pickedIds and bump pickedCount
                // instead of setting hovered.
                if (model.recordPicks) {
                    Model.pickedIds[Model.pickedCount++] = pickId;
                }
                else {
                    hovered = true;
                }
            }
        }
        final int originX = Renderer.centerX;
        final int originY = Renderer.centerY;
        int rotSin = 0;
        int rotCos = 0;
        // The sine and cosine of this extra rotation in the
        // x–z plane; 0 skips it for every vertex.
        if (rotation != 0) {
            rotSin = LookupTables.sinTable[rotation];
            rotCos = LookupTables.cosTable[rotation];
        }
        // transform and project every vertex
        for (int v = 0; v < model.vertexCount; ++v) {
            int vx = model.vertexX[v];
            final int vy = model.vertexY[v];
            int vz = model.vertexZ[v];
            if (rotation != 0) {
                // Extra rotation in the x–z plane applied before translation; y is untouched.
                final int rx = vz * rotSin + vx * rotCos >> 16;
                vz = vz * rotCos - vx * rotSin >> 16;
                vx = rx;
            }
            // World position, then the same yaw and pitch as the model centre, so relativeDepth is
            // the vertex depth minus the centre's depth.
            final int wx = vx + x;
            final int wy = vy + y;
            final int wz = vz + z;
            final int eyeX = wz * yawSin + wx * yawCos >> 16;
            final int eyeZ = wz * yawCos - wx * yawSin >> 16;
            final int eyeY = wy * pitchCos - eyeZ * pitchSin >> 16;
            final int depth = wy * pitchSin + eyeZ * pitchCos >> 16;
            ScratchBuffers.relativeDepth[v] = depth - centerDepth;
            if (depth >= 50) {
                // screenY receives screen Y. E.g. eyeX 100, focalLength 512, depth 256, originX
                // 256 give screenX 456.
                ScratchBuffers.screenX[v] = originX + eyeX * Scene.focalLength / depth;
                ScratchBuffers.screenY[v] = originY + eyeY * Scene.focalLength / depth;
            }
            else {
                // -5000 marks a vertex nearer than depth 50; its screenY entry is not written for
                // this model and clipped is set.
                ScratchBuffers.screenX[v] = -5000;
                clipped = true;
            }
            // When keepView is false these three arrays keep whatever an earlier projection wrote.
            if (keepView) {
                ScratchBuffers.viewX[v] = eyeX;
                ScratchBuffers.viewY[v] = eyeY;
                ScratchBuffers.depths[v] = depth;
            }
        }
        // Any Exception from drawModel is caught and dropped here.
        try {
            Renderer.activeRenderer.drawModel(rotation, model, clipped, hovered, model.recordPicks, x, y, z, pickId, Scene.focalLength);
        }
        catch (final Exception ex) {}
    }
}
