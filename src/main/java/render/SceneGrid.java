/*
 * Holds tile settings, tile heights (one more entry per axis than the settings) and one Scene per
 * level, for four levels.
 */
package render;

public final class SceneGrid {

    public static final byte[][][] tileSettings = new byte[4][104][104];
    public static final int[][][] tileHeights = new int[4][105][105];
    static final Scene[] scenes = new Scene[4];

    static {
        for (int i = 0; i < 4; i++) {
            scenes[i] = new Scene();
        }
    }
}
