/*
 * Static calls forward tile and region drawing to the single installed subclass instance and do
 * nothing while instance is null; initHooks has an empty body.
 */
package render;

public abstract class RenderHook {
	static RenderHook instance = null;

	public static void initHooks() {}

	public static void renderTiles(SceneTile[][][] tiles) {
		if (instance != null) {
			instance.drawTiles(tiles);
		}
	}

	public static void renderRegion(int cameraX, int cameraY, int cameraZ, int pitch, int yaw, int zoom) {
		if (instance != null) {
			instance.drawRegion(cameraX, cameraY, cameraZ, pitch, yaw, zoom);
		}
	}

	abstract void drawTiles(SceneTile[][][] tiles);

	abstract void drawRegion(int cameraX, int cameraY, int cameraZ, int pitch, int yaw, int zoom);
}
