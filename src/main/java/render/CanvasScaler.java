/*
 * Stretches the client's frame onto a canvas of a different size while scaling is on.
 * setScalingEnabled installs or drops a listener that passes sizes to
 * client.callbacks.setDimensions, and a non-null canvasSize marks scaling as active. Each
 * renderFrame call refits canvasSize when the client's size object changes, paints the UI panels
 * into an off-screen buffer, and draws that buffer stretched with bilinear filtering. The buffer
 * and its bufferWidth, bufferHeight and bufferMode are reused across frames until the client size
 * or the layout mode changes.
 */
package render;

import com.soldenor.client.awt.AwtInitialization;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.function.Consumer;

public final class CanvasScaler {
	public static Dimension canvasSize;
	/**
	 * Compared by reference in renderFrame, so a new Dimension object triggers a refit even when
	 * its values are unchanged; null forces a refit on the next frame.
	 */
	private static Dimension lastSize;
	private static Consumer resizeListener;

	private static Actor2 buffer;

	/**
	 * Enabling returns true only when a listener exists afterwards; with no client or callbacks it
	 * keeps whatever listener was already there. Disabling always returns true and clears every
	 * piece of scaling state.
	 */
	static boolean setScalingEnabled(boolean enabled) {
		if (enabled) {
			Client client = Client.instance;
			if (client != null && client.callbacks != null) {
				lastSize = null;
				canvasSize = client.clientSize;
				resizeListener = (Consumer<Dimension>) dimension -> client.callbacks.setDimensions(dimension.width, dimension.height);
				resizeListener.accept(canvasSize);
			}

			return resizeListener != null;
		}

		// Restore the unscaled size before dropping the listener.
		if (resizeListener != null) {
			// Fixed mode falls back to the default size; other modes use the client's current
			// size, or the default when there is no client.
			if (Client.screenMode == ScreenMode.FIXED) {
				resizeListener.accept(AwtInitialization.DEFAULT_SIZE);
			} else {
				Client client = Client.instance;
				resizeListener.accept(client == null ? AwtInitialization.DEFAULT_SIZE : client.clientSize);
			}
		}

		lastSize = null;
		canvasSize = null;
		resizeListener = null;
		buffer = null;
		return true;
	}

	/**
	 * Moves each side halfway from the default size towards the given one, so a width 100 above
	 * the default gives one 50 above it. If either side is below the default, the argument itself
	 * is returned.
	 */
	public static Dimension centerDimension(Dimension dimension) {
		int widthDiff = dimension.width - AwtInitialization.DEFAULT_SIZE.width;
		int heightDiff = dimension.height - AwtInitialization.DEFAULT_SIZE.height;

		if (widthDiff >= 0 && heightDiff >= 0) {
			int halfWidth = widthDiff / 2;
			int halfHeight = heightDiff / 2;
			int width = AwtInitialization.DEFAULT_SIZE.width + halfWidth;
			int height = AwtInitialization.DEFAULT_SIZE.height + halfHeight;
			return new Dimension(width, height);
		}

		return dimension;
	}

	// Fits the client size into the given dimension, keeping its aspect ratio.
	public static void resizeCanvas(Dimension dimension) {
		if (canvasSize == null) {
			return;
		}

		// Worked example: a client of 800 by 600 fitted into 1600 by 1000 gives scale min(2.0,
		// 1.667), so canvasSize becomes 1333 by 1000 after truncation.
		double scale = Math.min(dimension.getWidth() / Client.clientWidth, dimension.getHeight() / Client.clientHeight);
		canvasSize = new Dimension((int) (Client.clientWidth * scale), (int) (Client.clientHeight * scale));
		resizeListener.accept(canvasSize);
	}

	private static int bufferWidth = -1;
	private static int bufferHeight = -1;
	private static int bufferMode = -1;

	static void renderFrame() {
		if (canvasSize == null) {
			return;
		}

		Client client = Client.instance;
		Dimension size = client.clientSize;
		if (lastSize != size) {
			resizeCanvas(size);
			lastSize = size;
		}

		Graphics graphics = client.getGraphics();
		if (client.loginState > 0) {
			if (client.topLeftPanel == null) {
				return;
			}

			if (Client.screenMode == ScreenMode.FIXED) {
				// Mode 1 is the logged-in fixed layout and mode 2 the login screen. A mode switch
				// forces a new buffer. The two backgrounds are drawn only on rebuild, while the
				// panels below are repainted into the buffer every frame.
				if (buffer == null || bufferWidth != Client.clientWidth || bufferHeight != Client.clientHeight || bufferMode != 1) {
					bufferWidth = Client.clientWidth;
					bufferHeight = Client.clientHeight;
					buffer = new Actor2(client, bufferWidth, bufferHeight);
					client.backgroundLeft.draw(0, 0, buffer.pixels, bufferWidth, bufferHeight);
					client.backgroundRight.draw(4, 0, buffer.pixels, bufferWidth, bufferHeight);
					bufferMode = 1;
				}

				client.topLeftPanel.draw(4, 4, buffer.pixels, bufferWidth, bufferHeight);
				client.topRightPanel.draw(0, client.topLeftPanel.width + 4, buffer.pixels, bufferWidth, bufferHeight);
				client.bottomPanel.draw(client.topLeftPanel.height + 4, 0, buffer.pixels, bufferWidth, bufferHeight);
				client.bottomRightPanel.draw(client.topRightPanel.height, client.topLeftPanel.width + 4, buffer.pixels, bufferWidth, bufferHeight);
				drawScaled(buffer.image, canvasSize, graphics);
			} else {
				// Outside fixed mode the top-left panel's image is stretched directly, without the
				// composite buffer.
				drawScaled(client.topLeftPanel.image, canvasSize, graphics);
			}
		} else {
			if (client.mainPanel == null) {
				return;
			}

			if (buffer == null || bufferWidth != Client.clientWidth || bufferHeight != Client.clientHeight || bufferMode != 2) {
				bufferWidth = Client.clientWidth;
				bufferHeight = Client.clientHeight;
				buffer = new Actor2(client, bufferWidth, bufferHeight);
				bufferMode = 2;
			}

			client.leftPanel.draw(171, 202, buffer.pixels, bufferWidth, bufferHeight);
			client.rightPanel.draw(371, 202, buffer.pixels, bufferWidth, bufferHeight);
			client.mainPanel.draw(0, 128, buffer.pixels, bufferWidth, bufferHeight);
			client.topPanel.draw(265, 0, buffer.pixels, bufferWidth, bufferHeight);
			client.bottomStrip.draw(265, 562, buffer.pixels, bufferWidth, bufferHeight);
			client.midLeftPanel.draw(171, 128, buffer.pixels, bufferWidth, bufferHeight);
			client.bottomLeftPanel.draw(171, 562, buffer.pixels, bufferWidth, bufferHeight);
			client.cornerTopLeft.draw(0, 0, buffer.pixels, bufferWidth, bufferHeight);
			client.cornerBottomLeft.draw(0, 637, buffer.pixels, bufferWidth, bufferHeight);
			drawScaled(buffer.image, canvasSize, graphics);
		}
	}

	/**
	 * Saves the caller's rendering hints and restores them in finally, so bilinear interpolation
	 * stays local to this draw even if it throws. The whole source image is stretched from the
	 * origin to the given size.
	 */
	private static void drawScaled(BufferedImage image, Dimension dimension, Graphics graphics) {
		Graphics2D graphics2D = (Graphics2D) graphics;
		RenderingHints renderingHints = graphics2D.getRenderingHints();
		try {
			graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			graphics2D.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_DEFAULT);
			graphics2D.drawImage(image, 0, 0, dimension.width, dimension.height, 0, 0, image.getWidth(), image.getHeight(), null);
		} finally {
			graphics2D.setRenderingHints(renderingHints);
		}
	}
}
