/*
 * Anti-aliasing modes, each tied to a code from 0 to 3, with a lookup from a code back to its
 * mode.
 */
package render;

public enum AntiAliasing {
    NONE(0),
    MSAA_2X(1),
    MSAA_4X(2),
    MSAA_8X(3);

    private static final AntiAliasing[] VALUES = values();
    final int samples;

    AntiAliasing(int samples) {
        this.samples = samples;
    }

    /**
     * Scans the modes in declaration order and returns null for any code that has no mode, such as
     * 4.
     */
    static AntiAliasing fromSamples(int samples) {
        AntiAliasing[] modes;
        int count = (modes = VALUES).length;

        for(int index = 0; index < count; ++index) {
            AntiAliasing mode;
            if ((mode = modes[index]).samples == samples) {
                return mode;
            }
        }

        return null;
    }
}
