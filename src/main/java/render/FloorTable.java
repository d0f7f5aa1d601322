package render;

/**
 * An identity kit: the body models a player's appearance slot shows for values 256..511.
 * Definitions come from idk.dat in the config archive.
 */
public final class FloorTable {
    static final String FILE = "idk.dat";

    public static FloorTable[] kits = new FloorTable[0];

    private int[] modelIds;

    /**
     * idk.dat: u16 count, then for each kit id from 0: u8 modelCount, modelCount x u16 model id.
     */
    public static void loadDefinitions(Archive archive) {
        Buffer buffer = new Buffer(archive.readFile(FILE));
        int count = buffer.readUnsignedShort();
        kits = new FloorTable[count];
        for (int id = 0; id < count; id++) {
            FloorTable kit = kits[id] = new FloorTable();
            kit.modelIds = new int[buffer.readUnsignedByte()];
            for (int i = 0; i < kit.modelIds.length; i++) {
                kit.modelIds[i] = buffer.readUnsignedShort();
            }
        }
    }

    /**
     * True when every model of the kit is in the cache.
     */
    public boolean isReady() {
        for (int id : modelIds) {
            if (!Model.isAvailable(id, AssetType.OLDSCHOOL_MODELS)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The kit's models merged into one unlit model, or null when it has none.
     */
    public Model getModel() {
        if (modelIds.length == 0) {
            return null;
        }
        Model[] parts = new Model[modelIds.length];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = Model.load(modelIds[i], AssetType.OLDSCHOOL_MODELS);
        }
        return parts.length == 1 ? parts[0] : new Model(parts.length, parts);
    }
}
