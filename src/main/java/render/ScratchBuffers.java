package render;

/**
 * Shared static scratch space; per-vertex arrays hold 4700 entries, so a projected model must have
 * at most 4700 vertices.
 */
public final class ScratchBuffers {

    static int[] edgeIndex = new int[1600];
    static int[] levelCount = new int[10];
    static int[][] spanBuffers = new int[1600][512];
    static int[] screenX = new int[4700];
    static int[] depths = new int[4700];
    static int[] levelSizes = new int[10];
    static int[] faceCounts = new int[12];
    static int[] rowOffsets = new int[2000];
    static int[] rowIndex = new int[2000];
    static int[] viewY = new int[4700];
    static int[] slotCounts = new int[10];
    static int[] viewX = new int[4700];
    static int[] faceLimits = new int[12];
    static int[][] levelRows = new int[12][2000];
    static int[] invDepth = new int[4700];
    static int[] invSmall = new int[4700];
}
