package render;

/**
 * How the strength of a screen fade runs over its duration. The id is the fade's opcode.
 */
enum ShapeType {
    FADE_IN(1),
    FADE_OUT(2),
    // in over the first half, out over the second
    FLASH(3),
    HOLD(4);

    final int id;

    ShapeType(int id) {
        this.id = id;
    }

    boolean isFinished(int total, int elapsed) {
        return elapsed >= total;
    }

    // 0 to 1 at elapsed ticks of total.
    float getAmplitude(int total, int elapsed) {
        float t = (float) elapsed / total;
        switch (this) {
            case FADE_IN:
                return t;
            case FADE_OUT:
                return 1f - t;
            case FLASH:
                return t < 0.5f ? t * 2f : (1f - t) * 2f;
            default:
                return 1f;
        }
    }
}
