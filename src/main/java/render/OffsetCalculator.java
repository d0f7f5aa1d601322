package render;

/**
 * Computes the offsets that keep a centred panel clear of the right
 * and bottom edges of the screen in resizable mode.
 */
public final class OffsetCalculator {

    private static int cachedWidth = -1;
    private static int cachedHeight = -1;
    private static int cachedMode = -1;
    private static final int[] cachedOffsets = new int[2];
    /**
     * These arrays are shared between calls, so a caller that writes to one changes later results.
     */
    private static final int[] zeroOffsets = new int[]{0,0};

    public static int[] computeOffsets() {
        if (Client.screenMode == ScreenMode.FIXED) {
            return zeroOffsets;
        }

        // Mode 2 is used when the left sidebar is shown and 1 otherwise; a change of mode
        // invalidates the cache.
        int mode = Client.sidebarLeft ? 2 : 1;
        if (cachedWidth != Client.clientWidth || cachedHeight != Client.clientHeight || mode != cachedMode) {
            cachedWidth = Client.clientWidth;
            cachedHeight = Client.clientHeight;
            cachedMode = mode;
            // Starts from a 512 by 334 panel centred on the screen.
            int x = cachedWidth / 2 - 256;
            int y = cachedHeight / 2 - 167;

            // step the panel up and left while it overlaps the margins
            for (int i = 0; i < 3; i++) {
                if (x + 512 > cachedWidth - 225) {
                    x -= 30;
                    if (x < 0) {
                        x = 0;
                    }
                }
                if (y + 334 > cachedHeight - 182) {
                    y -= 30;
                    if (y < 0) {
                        y = 0;
                    }
                }
            }
            if (mode == 1) {
                // Applied after clamping, so x can end negative.
                x -= 35;
            }
            cachedOffsets[0] = x;
            cachedOffsets[1] = y;
        }
        return cachedOffsets;
    }
}
