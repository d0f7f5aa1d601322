/*
 * Static work arrays shared by every projection: Renderer.projectModel overwrites the 4700-entry
 * per-vertex arrays, indexed by vertex number, on each call, so their contents last only until the
 * next model is projected.
 */
package render;

public final class ScratchBuffers {

    static int[] bucketSizes = new int[1600];
    static int[] clippedY = new int[10];
    static int[][] bucketFaces = new int[1600][512];
    static int[] screenX = new int[4700];
    static int[] depths = new int[4700];
    static int[] clippedX = new int[10];
    static int[] priorityDepthSums = new int[12];
    static int[] priority11Depths = new int[2000];
    static int[] priority10Depths = new int[2000];
    static int[] viewY = new int[4700];
    static int[] clippedColors = new int[10];
    static int[] viewX = new int[4700];
    static int[] priorityCounts = new int[12];
    static int[][] priorityFaces = new int[12][2000];
    static int[] relativeDepth = new int[4700];
    static int[] screenY = new int[4700];
}
