package render;

/**
 * A shaped ground tile: a small mesh of triangles, each with its own corner colours (16-bit HSL,
 * or light levels when textured; 12345678 leaves a triangle undrawn) and texture (-1 for none;
 * textures is null when no triangle has one). The GPU path uploads the mesh itself and records
 * where it went.
 */
public final class LocObject {
    // View-space coordinates of the tile's vertices, written by the scene before it draws the
    // triangles; the software fillers take the texture anchors from them.
    static int[] texU = new int[6];
    static int[] texV = new int[6];
    static int[] texW = new int[6];

    int[] textures;
    int[] colorsA;
    int[] colorsB;
    int[] colorsC;
    // Texture anchors are the tile's vertices 0, 1 and 3 instead of each triangle's own corners.
    boolean smoothShading;
    // Vertex coordinates (x, height, z) and, per triangle, the indices of its three vertices.
    int[] vertexX;
    int[] vertexY;
    int[] vertexZ;
    int[] triangleA;
    int[] triangleB;
    int[] triangleC;
    int baseIndex;
    int visibleIndex;
    int count;
}
