package render;

public interface PixelVisitor2 {
    /**
     * The decoder passes row, shape and rotation, then tile y, x and level from the packed column.
     */
    void next(int y, int shape, int rotation, int sectorY, int sectorX, int level);
}
