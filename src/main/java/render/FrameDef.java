package render;

/**
 * A graphic (spot animation): a model played with an animation sequence, scaled, turned and lit
 * its own way. Definitions come from spotanim.dat in the config archive.
 */
public final class FrameDef {
    static final String FILE = "spotanim.dat";

    private static FrameDef[] definitions = new FrameDef[0];

    private int modelId;
    private Model model;
    // The sequence the graphic plays, or null.
    public ActorRegistry sequence;
    // Horizontal and vertical scale, 128 = unscaled.
    public int scaleXZ;
    public int scaleY;
    // 0, 90, 180 or 270 degrees.
    public int rotation;
    // Offsets from the usual light of 64 and 850.
    public int ambient;
    public int contrast;

    /**
     * spotanim.dat: u16 count, then for each graphic id from 0:
     * <pre>
     * u16 modelId, u16 sequence id (65535 = none), u16 scaleXZ, u16 scaleY, u16 rotation,
     * s8 ambient, s8 contrast
     * </pre>
     * Sequence ids are looked up here, so ActorRegistry.loadDefinitions must run first.
     */
    public static void loadDefinitions(Archive archive) {
        Buffer buffer = new Buffer(archive.readFile(FILE));
        int count = buffer.readUnsignedShort();
        definitions = new FrameDef[count];
        for (int id = 0; id < count; id++) {
            FrameDef graphic = definitions[id] = new FrameDef();
            graphic.modelId = buffer.readUnsignedShort();
            graphic.sequence = ActorRegistry.forId(ActorRegistry.readOptional(buffer));
            graphic.scaleXZ = buffer.readUnsignedShort();
            graphic.scaleY = buffer.readUnsignedShort();
            graphic.rotation = buffer.readUnsignedShort();
            graphic.ambient = buffer.readByte();
            graphic.contrast = buffer.readByte();
        }
    }

    /**
     * Null for an id with no definition.
     */
    public static FrameDef forId(int id) {
        return id >= 0 && id < definitions.length ? definitions[id] : null;
    }

    /**
     * The graphic's model as decoded, kept once loaded. Callers copy it before changing it. Null
     * while the model is not in the cache.
     */
    public Model getModel() {
        if (model == null) {
            model = Model.load(modelId, AssetType.OLDSCHOOL_MODELS);
        }
        return model;
    }
}
