/*
 * Holds two renderables placed at one tile, level, height and orientation, and identified by a
 * hash.
 */
package render;

public final class ChainedRecord {
   int orientation;
   public Entity2D primary;
   public Entity2D secondary;
   int level;
   int height;
   int tileX;
   int tileY;
   public long hash;
}
