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
    public int add(int vertexCount, int x, int y, int z, int width, int height, int color, int render, int transformation, int hash, int alpha) {
        uploaded += 2;
        return 2;
    }

    @Override
    public int add(int[] verticesX, int[] verticesY, int[] verticesZ, int[] indicesA, int[] indicesB, int[] indicesC, int[] colorsA, int[] colorsB, int[] colorsC, int faceCount, int vertexTotal, int[] priorities) {
        int faces = indicesA == null ? 0 : indicesA.length;
        uploaded += faces;
        return faces;
    }

    // A model: id is its face count.
    @Override
    public int add(int id, int[] verticesX, int[] verticesY, int[] verticesZ, int[] indicesA, int[] indicesB, int[] indicesC, int[] colorsA, int[] colorsB, int[] colorsC, byte[] priorities, byte[] alphas, short[] textures, Supplier loader, int flags) {
        uploaded += id;
        return id;
    }

    // The frame: flags, the packed sky colour (depth in the top byte), the frame's size and pixels,
    // and the size of the stretched canvas (null when not stretched).
    @Override
    public void draw(long start, long end, int x, int y, int[] pixels, Dimension size, int width, int height, double scale) {
        if (shut) {
            return;
        }
        if (start != flags || end != sky) {
            flags = start;
            sky = end;
            System.out.println("GPU stand-in: frame flags " + Long.toBinaryString(start) + ", sky " + Long.toHexString(end));
        }
        int clear = (start & 1) != 0 && end >>> 24 != 0 ? (int) end & 0xffffff : 0;
        BufferedImage image = new BufferedImage(x, y, BufferedImage.TYPE_INT_RGB);
        int[] rgb = new int[x * y];
        for (int i = 0; i < rgb.length && i < pixels.length; i++) {
            rgb[i] = (pixels[i] & 0xffffff) == 0 ? clear : pixels[i];
        }
        image.setRGB(0, 0, x, y, rgb, 0, x);
        frame = image;
        Graphics graphics = canvas.getGraphics();
        if (graphics != null) {
            try {
                graphics.drawImage(image, 0, 0, size == null ? x : size.width, size == null ? y : size.height, null);
            } finally {
                graphics.dispose();
            }
        }
    }

    @Override
    public void draw(int width, int height, int swap, int elementIndex, int identifier, int count, int negativeBound) {
    }

    @Override
    public void draw(int count, int transformation, int interpolation, int rotation, int axisIndex, int axisDelta) {
    }

    @Override
    public void draw(int id, int x, int y, int z, int orientation, int sceneX, int sceneY, int sceneZ, int hash, int[] verticesX, int[] verticesY, int[] verticesZ, int[] indicesA, int[] indicesB, int[] indicesC, int[] colorsA, int[] colorsB, int[] colorsC, byte[] priorities, short[] textures, byte[] alphas, Supplier loader, int flags) {
    }

    // Takes the textures 0 .. width - 1 from the loader.
    @Override
    public void init(Function loader, int width, int height) {
        for (int id = 0; id < width; id++) {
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
    public void view(int x, int y, int z, int pitch, int yaw, int width, int height, int zoom) {
    }

    @Override
    public BufferedImage snapshot() {
        return frame;
    }
}
