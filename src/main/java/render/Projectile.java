/*
 * Plain data holder for a projectile's endpoints, target, timing, heights, angle and slope.
 */
package render;

public final class Projectile {
	int startX;
	int startY;
	int targetX;
	int targetY;
	public Entity2D target;
	public int startCycle;
	int endCycle;
	int startHeight;
	int endHeight;
	int angle;
	int slope;
	int delay;
	public long expireTime;
}
