package render;

/**
 * How the strength of a screen fade runs down the screen, row by row.
 */
enum CurveType {
    FLAT(1),
    // strongest at the top, clear from the middle down
    TOP(2),
    // clear down to the middle, strongest at the bottom
    BOTTOM(3),
    // strongest at the top and bottom, clear in the middle
    EDGES(4);

    final int id;

    CurveType(int id) {
        this.id = id;
    }

    // 0 to 1 for row of height rows; -1 once no row below is tinted, which ends the drawing.
    float getValue(int height, int row) {
        float position = (float) row / height;
        switch (this) {
            case FLAT:
                return 1f;
            case TOP:
                return position < 0.5f ? 1f - position * 2f : -1f;
            case BOTTOM:
                return position < 0.5f ? 0f : (position - 0.5f) * 2f;
            default:
                return Math.abs(position - 0.5f) * 2f;
        }
    }
}
