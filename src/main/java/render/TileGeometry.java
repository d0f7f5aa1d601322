package render;

/**
 * A plain ground tile: four corners, drawn as two triangles. The corner colours are 16-bit HSL,
 * or light levels when the tile is textured; colorA 12345678 (or colorC for the second half)
 * leaves that half undrawn. The GPU path also records where the tile was uploaded.
 */
public final class TileGeometry {
    int colorA;
    int colorB;
    int colorC;
    int colorD;
    // -1 for an untextured tile.
    int textureId;
    // All four corners at one height; selects which corners anchor the texture of the second half.
    boolean flat;
    // Start of the tile in the GPU upload, its start among the textured uploads (-1 if it has no
    // texture), and how many primitives the upload added.
    int baseIndex;
    int visibleIndex;
    int count;
}
