/*
 * Stand-in: the GPU plugin, which the download stand-in packs into plugins_api.jar. A GPU is a
 * device and is not rebuilt here: this keeps count of the geometry the client uploads and draws
 * the 2D frame it is handed onto the canvas, cleared to the sky colour where the frame is empty
 * (black), and draws no 3D scene. It prints the frame flags and the sky whenever they change.
 */
package com.soldenor.client.api.gpu;

import com.soldenor.client.api.GpuApi;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.function.Function;
import java.util.function.Supplier;

public final class Api implements GpuApi {
    private final Canvas canvas;
    private volatile boolean shut;
    private long flags = -1;
    private long sky = -1;
    private int uploaded;
    private int textures;
    private BufferedImage frame;

    private Api(Canvas canvas) {
        this.canvas = canvas;
    }

    public static GpuApi setup(Canvas canvas) {
        return new Api(canvas);
    }

    @Override
    public void shutdown() {
        shut = true;
    }

    // A scene load: the uploads happen inside action.
    @Override
    public void event(long time, long interval, Runnable action) {
        uploaded = 0;
        action.run();
        System.out.println("GPU stand-in: scene of " + uploaded + " primitives");
    }

    // A tile: two triangles.
    @Override
    public int add(int heightSw, int heightSe, int heightNe, int heightNw, int tileX, int tileZ, int colorC, int colorD, int colorB, int colorA, int textureId) {
        uploaded += 2;
        return 2;
    }

    @Override
    public int add(int[] verticesX, int[] verticesY, int[] verticesZ, int[] indicesA, int[] indicesB, int[] indicesC, int[] colorsA, int[] colorsB, int[] colorsC, int tileX, int tileZ, int[] textures) {
        int faces = indicesA == null ? 0 : indicesA.length;
        uploaded += faces;
        return faces;
    }

    // A model: its faces.
    @Override
    public int add(int faceCount, int[] verticesX, int[] verticesY, int[] verticesZ, int[] indicesA, int[] indicesB, int[] indicesC, int[] colorsA, int[] colorsB, int[] colorsC, byte[] priorities, byte[] alphas, short[] textures, Supplier loader, int flags) {
        uploaded += faceCount;
        return faceCount;
    }

    // The frame: flags, the packed sky colour (depth in the top byte), the frame's size and pixels,
    // and the size of the stretched canvas (null when not stretched).
    @Override
    public void draw(long frameFlags, long skyColor, int width, int height, int[] pixels, Dimension canvasSize, int viewportWidth, int viewportHeight, double gamma) {
        if (shut) {
            return;
        }
        if (frameFlags != flags || skyColor != sky) {
            flags = frameFlags;
            sky = skyColor;
            System.out.println("GPU stand-in: frame flags " + Long.toBinaryString(frameFlags) + ", sky " + Long.toHexString(skyColor));
        }
        int clear = (frameFlags & 1) != 0 && skyColor >>> 24 != 0 ? (int) skyColor & 0xffffff : 0;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] rgb = new int[width * height];
        for (int i = 0; i < rgb.length && i < pixels.length; i++) {
            rgb[i] = (pixels[i] & 0xffffff) == 0 ? clear : pixels[i];
        }
        image.setRGB(0, 0, width, height, rgb, 0, width);
        frame = image;
        Graphics graphics = canvas.getGraphics();
        if (graphics != null) {
            try {
                graphics.drawImage(image, 0, 0, canvasSize == null ? width : canvasSize.width, canvasSize == null ? height : canvasSize.height, null);
            } finally {
                graphics.dispose();
            }
        }
    }

    @Override
    public void draw(int timestamp, int baseIndex, int visibleIndex, int count, int x, int y, int z) {
    }

    @Override
    public void draw(int timestamp, int baseIndex, int visibleIndex, int count, int x, int z) {
    }

    @Override
    public void draw(int timestamp, int baseIndex, int visibleIndex, int x, int y, int z, int rotation, int radius, int faceCount, int[] verticesX, int[] verticesY, int[] verticesZ, int[] indicesA, int[] indicesB, int[] indicesC, int[] colorsA, int[] colorsB, int[] colorsC, byte[] priorities, short[] textures, byte[] alphas, Supplier loader, int flags) {
    }

    // Takes the textures 0 .. textureCount - 1 from the loader.
    @Override
    public void init(Function loader, int textureCount, int textureSize) {
        for (int id = 0; id < textureCount; id++) {
            if (loader.apply(id) != null) {
                textures++;
            }
        }
        System.out.println("GPU stand-in: " + textures + " textures");
    }

    @Override
    public void animate(int id, int frame, int nextFrame, int cycle) {
    }

    @Override
    public void view(int centerX, int centerY, int cameraX, int cameraY, int cameraZ, int pitch, int yaw, int zoom) {
    }

    @Override
    public BufferedImage snapshot() {
        return frame;
    }
}
