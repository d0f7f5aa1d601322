package render;

/**
 * A varbit: bits lowBit..highBit of one player variable (varp). Definitions come from varbit.dat
 * in the config archive.
 */
public final class LocationDef {
    static final String FILE = "varbit.dat";

    public static LocationDef[] definitions = new LocationDef[0];

    public int varpIndex;
    public int lowBit;
    public int highBit;

    /**
     * varbit.dat: u16 count, then for each varbit id from 0: u16 varp, u8 lowBit, u8 highBit.
     */
    public static void loadDefinitions(Archive archive) {
        Buffer buffer = new Buffer(archive.readFile(FILE));
        int count = buffer.readUnsignedShort();
        definitions = new LocationDef[count];
        for (int id = 0; id < count; id++) {
            LocationDef varbit = definitions[id] = new LocationDef();
            varbit.varpIndex = buffer.readUnsignedShort();
            varbit.lowBit = buffer.readUnsignedByte();
            varbit.highBit = buffer.readUnsignedByte();
        }
    }
}
