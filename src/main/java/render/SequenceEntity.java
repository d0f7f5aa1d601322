/*
 * An animated, possibly morphing scene object. createDrawable first advances the sequence frame
 * from Client.cycle, then picks the object definition: the fixed objectId, or an entry of morphIds
 * chosen by a varbit or varp value read from the static client. It then asks that definition for a
 * model with the stored type, rotation, corner heights and current frame. The constructor sets up
 * the sequence, with an optional random start, then copies the morph setup from the object's
 * definition.
 */
package render;

final class SequenceEntity extends Entity2D {

    private final int objectId;
    private final int heightSw;
    private final int heightSe;
    private final int heightNe;
    private final int heightNw;
    private final int[] morphIds;
    private final int varbitIndex;
    private final int varpIndex;
    private final int modelType;
    private final int rotation;
    private ActorRegistry sequence;
    private int frameIndex;
    private int frameTime;
    /**
     * Must be set before createDrawable runs for an object with morph ids.
     */
    public static Client client;

    /**
     * Returns null when the morph index picks no definition, so nothing is drawn.
     */
    @Override
    public final Model createDrawable() {
        AnimationRef frame = null;
        if (this.sequence != null) {
            int elapsed;
            // For looping sequences a long gap counts as only 100 ticks, so a late draw does not
            // replay many loops.
            if ((elapsed = Client.cycle - this.frameTime) > 100 && this.sequence.loopOffset > 0) {
                elapsed = 100;
            }
            // Consumes whole frame durations. Example: elapsed 7 with frames of 3 and 5 ticks
            // moves to frame 1 with 4 ticks left, then stops since 4 <= 5.
            do {
                if (elapsed <= this.sequence.getFrameDuration(this.frameIndex)) {
                    break;
                }
                elapsed -= this.sequence.getFrameDuration(this.frameIndex);
                this.frameIndex++;
                if (this.frameIndex < this.sequence.frameCount) {
                    continue;
                }
                // Past the last frame the index steps back by loopOffset; if that lands outside
                // the frames the sequence is dropped for good and the object stays on its static
                // model.
                this.frameIndex -= this.sequence.loopOffset;
                if (this.frameIndex < 0 || this.frameIndex >= this.sequence.frameCount) {
                    this.sequence = null;
                    break;
                }
            } while (true);
            // Keeps the leftover ticks so the next call resumes part-way through the current
            // frame.
            this.frameTime = Client.cycle - elapsed;
            if (this.sequence != null) {
                frame = new AnimationRef(this.sequence, this.frameIndex);
            }
        }
        ObjectDefinition def;
        if (this.morphIds != null) {
            int morphIndex = -1;
            // The morph index is bits lowBit..highBit of variables[varbit.varpIndex], masked with
            // Client.bitMasks[highBit - lowBit]. A varbit index past the definitions table gives
            // index 0.
            if (this.varbitIndex != -1) {
                if (this.varbitIndex >= LocationDef.definitions.length) {
                    morphIndex = 0;
                } else {
                    LocationDef varbit;
                    int varp = (varbit = LocationDef.definitions[this.varbitIndex]).varpIndex;
                    int lowBit = varbit.lowBit;
                    int highBit = varbit.highBit;
                    int mask = Client.bitMasks[highBit - lowBit];
                    morphIndex = client.varps[varp] >> lowBit & mask;
                }
            } else if (this.varpIndex != -1) {
                morphIndex = client.varps[this.varpIndex];
            }
            // A morph index outside morph ids, or an entry of -1, yields no model.
            def = morphIndex >= 0 && morphIndex < this.morphIds.length && this.morphIds[morphIndex] != -1 ? ObjectDefinition.getDefinition(this.morphIds[morphIndex]) : null;
        } else {
            def = ObjectDefinition.getDefinition(this.objectId);
        }
        if (def == null) {
            return null;
        }
        return def.getModel(this.modelType, this.rotation, this.heightSw, this.heightSe, this.heightNe, this.heightNw, frame);
    }

    public SequenceEntity(int objectId, int rotation, int modelType, int heightSe, int heightNe, int heightSw, int heightNw,
                          int sequenceId, boolean randomStart) {
        this.objectId = objectId;

        // For these three object ids, sequence 8280 is replaced with 8279.
        if (objectId == 34570 || objectId == 34569 || objectId == 34568) {
            sequenceId = sequenceId == 8280 ? 8279 : sequenceId;
        }
        this.modelType = modelType;
        this.rotation = rotation;
        this.heightSw = heightSw;
        this.heightSe = heightSe;
        this.heightNe = heightNe;
        this.heightNw = heightNw;
        if (sequenceId != -1) {
            this.sequence = ActorRegistry.forId(sequenceId);
            this.frameIndex = 0;
            // Starting one tick in the past means the first draw sees 1 elapsed tick.
            this.frameTime = Client.cycle - 1;
            // A random start frame and offset within it are used only when loopOffset is not -1.
            if (randomStart && this.sequence.loopOffset != -1) {
                this.frameIndex = (int) (Math.random() * this.sequence.frameCount);
                this.frameTime -= (int) (Math.random() * this.sequence.getFrameDuration(this.frameIndex));
            }
        }
        ObjectDefinition def = ObjectDefinition.getDefinition(objectId);
        this.varpIndex = def.varpIndex;
        this.varbitIndex = def.varbitIndex;
        this.morphIds = def.morphIds;
    }
}
