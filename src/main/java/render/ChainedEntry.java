/*
 * Holds one renderable placed at a tile, level, height and orientation, and identified by a hash.
 */
package render;

public final class ChainedEntry {
   int tileX;
   int tileY;
   int height;
   public Entity2D renderable;
   public long hash;
   int level;
   int orientation;
}
