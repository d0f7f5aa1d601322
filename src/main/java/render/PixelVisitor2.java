package render;

public interface PixelVisitor2 {
    /**
     * The decoder passes object id, type and rotation, then tile y, x and level from the packed
     * location.
     */
    void next(int id, int type, int rotation, int y, int x, int level);
}
