package render;

/**
 * The decoration hung on a tile's wall, held apart from the wall pair and the ground
 * decoration.
 */
public final class WallDecoration {
    Entity2D model;
}
