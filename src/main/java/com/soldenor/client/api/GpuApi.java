package com.soldenor.client.api;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Rendering backend contract. Supplier and Function parameters are raw types, so the compiler does
 * not check what a loader supplies or returns.
 */
public interface GpuApi
{
	// Lifecycle management
	void shutdown();

	void event(long time, long interval, Runnable action);

	// Draw add functions

	int add(int vertexCount, int x, int y, int z, int width, int height, int color, int render, int transformation, int hash, int alpha);

	int add(int[] verticesX, int[] verticesY, int[] verticesZ, int[] indicesA, int[] indicesB, int[] indicesC, int[] colorsA, int[] colorsB, int[] colorsC, int faceCount, int vertexTotal, int[] priorities);

	int add(int id, int[] verticesX, int[] verticesY, int[] verticesZ, int[] indicesA, int[] indicesB, int[] indicesC, int[] colorsA, int[] colorsB, int[] colorsC, byte[] priorities, byte[] alphas, short[] textures, Supplier loader, int flags);

	// Draw functions

	void draw(long start, long end, int x, int y, int[] pixels, Dimension size, int width, int height, double scale);

	void draw(int width, int height, int swap, int elementIndex, int identifier, int count, int negativeBound);

	void draw(int count, int transformation, int interpolation, int rotation, int axisIndex, int axisDelta);

	void draw(int id, int x, int y, int z, int orientation, int sceneX, int sceneY, int sceneZ, int hash, int[] verticesX, int[] verticesY, int[] verticesZ, int[] indicesA, int[] indicesB, int[] indicesC, int[] colorsA, int[] colorsB, int[] colorsC, byte[] priorities, short[] textures, byte[] alphas, Supplier loader, int flags);

	void init(Function loader, int width, int height);

	// Misc options functions

	void animate(int id, int frame, int nextFrame, int cycle);

	void view(int x, int y, int z, int pitch, int yaw, int width, int height, int zoom);

	// Screenshotting functions

	BufferedImage snapshot();

	// Misc functions

	static long getNewOpcodes(long value)
	{
		return value & 0xff;
	}
}
