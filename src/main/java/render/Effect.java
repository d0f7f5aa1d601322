package render;

/**
 * A per-frame overlay: update draws at the given size and returns false when the effect should be
 * dropped.
 */
interface Effect {

    boolean update(int width, int height);

}
