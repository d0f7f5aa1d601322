package render;

/**
 * EqFilterDesigner converts parametric EQ band parameters into IIR filter
 * coefficients.
 *
 * <p>
 * Each of the two filter sections can have up to 4 bands. Band parameters are
 * stored as {@code table[section][param][band]}, where param is 0 for start
 * values and 1 for end values; the design interpolates between them by a
 * fraction.
 *
 * <p>
 * Each band contributes a pole pair computed from its radius and angular
 * frequency. The pole pairs are combined by polynomial multiplication into one
 * coefficient set per section. Results are stored both as floats and as 16.16
 * fixed-point integers.
 *
 * <ul>
 * <li>{@link #designBand(int, float)} - Full IIR filter design for one section
 * (radius/omega to coefficients)
 * <li>Supporting helpers for pole radius/frequency computation from parametric band parameters
 * </ul>
 *
 */
final class EqFilterDesigner {

    /** Number of active bands per section. */
    final int[] sectionCounts = new int[2];
    /** Frequency table for interpolation: freqTable[section][param][band]. */
    final int[][][] freqTable = new int[2][2][4];
    /** Gain table for interpolation: gainTable[section][param][band]. */
    final int[][][] gainTable = new int[2][2][4];
    /** Overall level for interpolation: levelTable[param]. */
    final int[] levelTable = new int[2];

    /**
     * Radius is 1 - 10^(-g*100/65536/20), with g the interpolated gain. For example, g = 13107
     * gives 1 - 0.1 = 0.9, and g = 0 gives radius 0.
     */
    private float bandRadius(int channel, int band, float fraction) {
        return 1.0F - (float)Math.pow(10.0D,
                     (gainTable[channel][0][band] +
                             fraction * (gainTable[channel][1][band] - gainTable[channel][0][band])) *
                             -0.001525879F / 20.0F);
    }

    /**
     * Takes (fraction, band, channel), unlike bandRadius. Every 8192 of interpolated frequency
     * doubles omega: 40960 gives 32.7032*32*pi/11025, about 0.298.
     */
    private float bandOmega(float fraction, int band, int channel) {
        return 32.7032F * (float)Math.pow(2.0D, (freqTable[channel][0][band] + fraction *
                (freqTable[channel][1][band] - freqTable[channel][0][band])) * 1.220703E-4F) * 3.141593F / 11025.0F;
    }

    /**
     * channel must be 0 or 1, and sectionCounts at most 4, since each band fills two of the eight
     * slots. Returns the number of coefficients written.
     */
    public final int designBand(int channel, float fraction) {
        // The preamp is refreshed before the empty-section return, so it still updates when
        // section 0 has no bands. For example, a level of 6554 gives a scale near 0.1.
        if (channel == 0) {
            float level = levelTable[0] + (levelTable[1] - levelTable[0]) * fraction;
            preampScale = (float)Math.pow(0.1D, level * 0.003051758F / 20.0F);
            preampFixed = (int)(preampScale * 65536.0F);
        }
        if (sectionCounts[channel] == 0)
            return 0;
        float radius = bandRadius(channel, 0, fraction);
        coefficients[channel][0] = -2.0F * radius * (float)Math.cos(bandOmega(fraction, 0, channel));
        coefficients[channel][1] = radius * radius;
        for (int i = 1; i < sectionCounts[channel]; i++) {
            float nextRadius = bandRadius(channel, i, fraction);
            float coef = -2.0F * nextRadius * (float)Math.cos(bandOmega(fraction, i, channel));
            float radiusSquared = nextRadius * nextRadius;
            // Multiplies by (1 + coef z^-1 + radiusSquared z^-2), with index k holding z^-(k+1) and the
            // leading 1 implicit. The top two terms come first because they read old entries.
            coefficients[channel][(i << 1) + 1] = coefficients[channel][(i << 1) - 1] * radiusSquared;
            coefficients[channel][i << 1] = coefficients[channel][(i << 1) - 1] * coef + coefficients[channel][(i << 1) - 2] * radiusSquared;
            // Descending order, so each step reads lower entries before they are overwritten.
            for (int m = (i << 1) - 1; m >= 2; m--) {
                coefficients[channel][m] += coefficients[channel][m - 1] * coef + coefficients[channel][m - 2] * radiusSquared;
            }
            coefficients[channel][1] += coefficients[channel][0] * coef + radiusSquared;
            coefficients[channel][0] += coef;
        }
        if (channel == 0)
            for (int j = 0; j < sectionCounts[0] << 1; j++) {
                coefficients[0][j] *= preampScale;
            }
        for (int k = 0; k < sectionCounts[channel] << 1; k++)
            fixedCoefficients[channel][k] = (int)(coefficients[channel][k] * 65536.0F);
        return sectionCounts[channel] << 1;
    }

    public EqFilterDesigner() {}

    /**
     * Static, so these results are shared by every instance.
     */
    private static final float[][] coefficients = new float[2][8];
    static final int[][] fixedCoefficients = new int[2][8];
    private static float preampScale;
    static int preampFixed;
}
