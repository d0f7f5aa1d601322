/*
 * Produces samples for square, sine, sawtooth and noise waveforms from shared static tables.
 * initTables must fill those tables before any sine or noise sample is requested. Instances start
 * with a volume of 100 and a length of 500.
 */
package render;

// Tone generator backed by noise and sine lookup tables
@SuppressWarnings("all")
final class SoundSynth {
    Envelope envelopeA;
    Envelope envelopeB;
    Envelope envelopeC;
    Envelope envelopeD;
    Envelope envelopeE;
    Envelope envelopeF;
    Envelope envelopeG;
    Envelope envelopeH;
    final int[] lowEnvelope;
    final int[] highEnvelope;
    final int[] mixLevels;
    int sampleCounter;
    int volume;
    EqFilterDesigner player;
    Envelope outputStage;
    int length;
    int position;
    static int[] mixBuffer;
    private static int[] noiseTable;
    private static int[] sineTable;

    public static void initTables() {
        noiseTable = new int[32768];

        for (int i = 0; i < 32768; ++i) {
            if (Math.random() > 0.5D) {
                noiseTable[i] = 1;
            } else {
                noiseTable[i] = -1;
            }
        }

        sineTable = new int[32768];

        for (int i = 0; i < 32768; ++i)
            sineTable[i] = (int) (Math.sin(i / 5215.1903D) * 16384.0D);

        mixBuffer = new int[220500];
    }

    /**
     * The phase repeats every 32768 units. At phase 8192, a quarter cycle, the sine gives
     * amplitude, the sawtooth gives minus half the amplitude, and the square gives amplitude.
     */
    static int generateSample(int amplitude, int phase, int waveform) {
        if (waveform == 1) {
            if ((phase & 32767) < 16384) {
                return amplitude;
            } else {
                return -amplitude;
            }
        } else if (waveform == 2) {
            return sineTable[phase & 32767] * amplitude >> 14;
        } else if (waveform == 3) {
            return ((phase & 32767) * amplitude >> 14) - amplitude;
        } else {
            // Noise keeps one table value for each 2607 phase units, and waveform values other
            // than 1 to 4 give silence.
            return waveform == 4 ? noiseTable[phase / 2607 & 32767] * amplitude : 0;
        }
    }

    public SoundSynth() {
        this.lowEnvelope = new int[5];
        this.highEnvelope = new int[5];
        this.mixLevels = new int[5];
        this.volume = 100;
        this.length = 500;
    }

    /**
     * These five-entry arrays are static, so every instance shares them.
     */
    static final int[] historyLeft = new int[5];
    static final int[] historyRight = new int[5];
    static final int[] delayA = new int[5];
    static final int[] delayB = new int[5];
    static final int[] delayC = new int[5];
}
