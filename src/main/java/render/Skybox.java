/*
 * Holds the skybox plugin handle, the last sampled sky colour and the depth set by RenderOption.
 * setEnabled loads the plugin, updateSkyColor asks it for a colour around the player, and
 * disabling resets lastColor to -1.
 */
package render;

import com.soldenor.client.api.SkyboxApi;

public final class Skybox {
	public static int lastColor = -1;
	public static int depth = 3;

	private static SkyboxApi api;

	// Depth in the top byte, sky colour in the lower 24 bits; 0 when no colour is known.
	static long getPackedSkyColor() {
		// Example: depth 3 and colour 0x102030 pack to 0x03102030; the int is widened to long
		// after packing.
		return lastColor < 0 ? 0 : depth << 24 | lastColor;
	}

	static boolean setEnabled(boolean enabled) {
		if (enabled) {
			try {
				api = (SkyboxApi) PluginLoader.load(PluginType.SKYBOX).invokeSetup(new Class[0], new Object[0]);
			} catch (Exception | LinkageError e) {
				MusicPlayer.reportUnhandled("Unable setup skybox", e);
			}

			return api != null;
		}

		lastColor = -1;
		api = null;
		return true;
	}

	public static void updateSkyColor(LocModel player, int plane, int originX, int originY, int viewWidth, int viewHeight) {
		if (api != null && player != null) {
			int offsetX = -(viewWidth - originX >> 1);
			int offsetY = -(viewHeight - originY >> 1);
			int modelX = player.pixelX;
			int modelY = player.pixelY;
			lastColor = api.getColorForPoint(
					originX + (modelX + offsetX) / 128, originY + (modelY + offsetY) / 128,
					originX + modelX / 128, originY + modelY / 128,
					plane, TextureCache.getGamma());
		}
	}
}
