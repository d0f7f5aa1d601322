/*
 * Mutable holder for an x, y and level triple, with no behaviour.
 */
package render;

public final class Point3D {
   public int x;
   public int y;
   public int level;
}
