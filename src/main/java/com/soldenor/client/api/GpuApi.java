/*
 * Declares the rendering backend the client calls into. It covers shutdown, a timed event hook,
 * three ways to hand over geometry that each return an int, draw calls for a whole frame and for
 * single items, texture setup through a loader function, animation and camera settings, and a
 * snapshot returning a BufferedImage.
 */
package com.soldenor.client.api;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.function.Function;
import java.util.function.Supplier;

public interface GpuApi
{
	// Lifecycle management
	void shutdown();

	void event(long time, long interval, Runnable action);

	// Draw add functions

	int add(int heightSw, int heightSe, int heightNe, int heightNw, int tileX, int tileZ, int colorC, int colorD, int colorB, int colorA, int textureId);

	/**
	 * Geometry arrives as separate arrays for each coordinate, corner index and corner colour
	 * rather than as objects.
	 */
	int add(int[] verticesX, int[] verticesY, int[] verticesZ, int[] indicesA, int[] indicesB, int[] indicesC, int[] colorsA, int[] colorsB, int[] colorsC, int tileX, int tileZ, int[] textures);

	int add(int faceCount, int[] verticesX, int[] verticesY, int[] verticesZ, int[] indicesA, int[] indicesB, int[] indicesC, int[] colorsA, int[] colorsB, int[] colorsC, byte[] priorities, byte[] alphas, short[] textures, Supplier loader, int flags);

	// Draw functions

	void draw(long flags, long skyColor, int width, int height, int[] pixels, Dimension canvasSize, int viewportWidth, int viewportHeight, double gamma);

	/**
	 * The two shorter draw overloads differ only in whether a y coordinate is passed.
	 */
	void draw(int timestamp, int baseIndex, int visibleIndex, int count, int x, int y, int z);

	void draw(int timestamp, int baseIndex, int visibleIndex, int count, int x, int z);

	void draw(int timestamp, int baseIndex, int visibleIndex, int x, int y, int z, int rotation, int radius, int faceCount, int[] verticesX, int[] verticesY, int[] verticesZ, int[] indicesA, int[] indicesB, int[] indicesC, int[] colorsA, int[] colorsB, int[] colorsC, byte[] priorities, short[] textures, byte[] alphas, Supplier loader, int flags);

	void init(Function loader, int textureCount, int textureSize);

	// Misc options functions

	void animate(int id, int frame, int nextFrame, int cycle);

	void view(int centerX, int centerY, int cameraX, int cameraY, int cameraZ, int pitch, int yaw, int zoom);

	// Screenshotting functions

	BufferedImage snapshot();

	// Misc functions

	static long getNewOpcodes(long value)
	{
		// Keeps only the low 8 bits, so 0x1234 gives 0x34.
		return value & 0xff;
	}
}
