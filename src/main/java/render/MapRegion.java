package render;

/**
 * The map region the server has placed the player in: its south-west tile and its plane.
 */
public final class MapRegion {
    public int baseX;
    public int baseY;
    public int plane;
}
