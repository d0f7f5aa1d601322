/*
 * Four layouts built from two flags: whether content is placed below, and whether it runs right to
 * left.
 */
package render;

/**
 * 左右，镜像左右
 */
public enum Direction {
    LEFT_TO_RIGHT(false, false),
    RIGHT_TO_LEFT(false, true),
    LEFT_TO_RIGHT_BELOW(true, false),
    RIGHT_TO_LEFT_BELOW(true, true);

    public final boolean below;
    public final boolean rightToLeft;

    Direction(boolean below, boolean rightToLeft) {
        this.below = below;
        this.rightToLeft = rightToLeft;
    }
}
