package render;

/**
 * The player body colours: for each of the five colour choices of an appearance, the colour the
 * body models are made with and the colours it can be replaced by. They come from colours.dat in
 * the config archive.
 */
public final class Tables {
    static final String FILE = "colours.dat";

    public static int[] sourceColors;
    public static int[][] targetColors;
    // For colour choice 1 only: the colour that replaces -10304 as well, by the same index.
    public static int[] rotations;

    /**
     * colours.dat: 5 x (u16 source colour, u8 n, n x u16 target colour), then u8 n, n x u16
     * rotations colour. rotations needs as many entries as the targets of choice 1.
     */
    public static void loadDefinitions(Archive archive) {
        Buffer buffer = new Buffer(archive.readFile(FILE));
        sourceColors = new int[5];
        targetColors = new int[5][];
        for (int i = 0; i < 5; i++) {
            sourceColors[i] = buffer.readUnsignedShort();
            targetColors[i] = readColours(buffer);
        }
        rotations = readColours(buffer);
    }

    private static int[] readColours(Buffer buffer) {
        int[] colours = new int[buffer.readUnsignedByte()];
        for (int i = 0; i < colours.length; i++) {
            colours[i] = buffer.readUnsignedShort();
        }
        return colours;
    }
}
