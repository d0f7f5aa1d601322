package render;

/**
 * The static entry points forward to instance and do nothing while it is null.
 */
public abstract class RenderHook {
	static RenderHook instance = null;

	public static void initHooks() {}

	public static void renderTiles(SceneTile[][][] tiles) {
		if (instance != null) {
			instance.drawTiles(tiles);
		}
	}

	public static void renderRegion(int startX, int startY, int startPlane, int endX, int endY, int endPlane) {
		if (instance != null) {
			instance.drawRegion(startX, startY, startPlane, endX, endY, endPlane);
		}
	}

	abstract void drawTiles(SceneTile[][][] level);

	abstract void drawRegion(int startX, int startY, int startPlane, int endX, int endY, int endPlane);
}
