/*
 * Holds the timestamp of one mouse press or release recorded by RippleEffects.
 */
package render;

final class Ripple {

    long time;

    public Ripple(long time) {
        this.time = time;
    }
}
