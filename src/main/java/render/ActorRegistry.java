package render;

/**
 * An animation sequence: the frames it plays, how long each lasts, how it loops, and what it
 * changes on a player while it plays. Definitions come from seq.dat in the config archive.
 */
public final class ActorRegistry {
    static final String FILE = "seq.dat";

    private static ActorRegistry[] definitions = new ActorRegistry[0];

    public int frameCount;
    public int[] frameIds;
    private int[] durations;
    // Frames to step back after the last one; -1 plays once and stops.
    public int loopOffset = -1;
    // Skeleton groups this sequence moves when it is layered over another one; null moves all.
    public int[] baseId;
    // Appearance values that replace the player's slots 3 and 5 while this plays; -1 for none.
    public int slot3 = -1;
    public int slot5 = -1;
    // 1 when walking cancels this sequence.
    public int poseId;
    // The store its frames are read from.
    AssetType frameSet = AssetType.OLDSCHOOL_ANIMATIONS;

    /**
     * seq.dat: u16 count, then for each sequence id from 0, in this order:
     * <pre>
     * u8 frameCount, frameCount x (u16 frame id, u16 duration in client cycles, 0 read as 1)
     * u16 loopOffset                          65535 = -1
     * u8 groupCount, groupCount x u8 group    0 = null (moves every group)
     * u16 slot3, u16 slot5                    65535 = -1
     * u8 poseId
     * u8 frameSet                             0 = OLDSCHOOL_ANIMATIONS, 1 = COSMETICS_ANIMATIONS
     * </pre>
     */
    public static void loadDefinitions(Archive archive) {
        Buffer buffer = new Buffer(archive.readFile(FILE));
        int count = buffer.readUnsignedShort();
        definitions = new ActorRegistry[count];
        for (int id = 0; id < count; id++) {
            ActorRegistry sequence = definitions[id] = new ActorRegistry();
            sequence.frameCount = buffer.readUnsignedByte();
            sequence.frameIds = new int[sequence.frameCount];
            sequence.durations = new int[sequence.frameCount];
            for (int i = 0; i < sequence.frameCount; i++) {
                sequence.frameIds[i] = buffer.readUnsignedShort();
                // A zero duration would keep a looping sequence from ever catching up.
                sequence.durations[i] = Math.max(1, buffer.readUnsignedShort());
            }
            sequence.loopOffset = readOptional(buffer);
            int groupCount = buffer.readUnsignedByte();
            if (groupCount > 0) {
                sequence.baseId = new int[groupCount];
                for (int i = 0; i < groupCount; i++) {
                    sequence.baseId[i] = buffer.readUnsignedByte();
                }
            }
            sequence.slot3 = readOptional(buffer);
            sequence.slot5 = readOptional(buffer);
            sequence.poseId = buffer.readUnsignedByte();
            sequence.frameSet = buffer.readUnsignedByte() == 1 ? AssetType.COSMETICS_ANIMATIONS : AssetType.OLDSCHOOL_ANIMATIONS;
        }
    }

    // An unsigned short where 65535 stands for -1.
    static int readOptional(Buffer buffer) {
        int value = buffer.readUnsignedShort();
        return value == 65535 ? -1 : value;
    }

    /**
     * Null for an id with no definition.
     */
    public static ActorRegistry forId(int id) {
        return id >= 0 && id < definitions.length ? definitions[id] : null;
    }

    public int getFrameDuration(int frameIndex) {
        return durations[frameIndex];
    }
}
