package render;

/**
 * Scene object whose model comes from an ObjectDefinition. It can be animated and can switch
 * between morph ids based on client variables.
 */
final class SequenceEntity extends Entity2D {

    private final int modelId;
    private final int originX;
    private final int originY;
    private final int rotation;
    private final int tint;
    private final int[] frameIds;
    private final int varbitIndex;
    private final int varpIndex;
    private final int transform;
    private final int scale;
    private ActorRegistry sequence;
    private int sequenceIndex;
    private int frameTime;
    public static Client client;

    @Override
    public final Model createDrawable() {
        AnimationRef frame = null;
        if (this.sequence != null) {
            int elapsed;
            // Catch-up is capped at 100 ticks only when loopOffset is positive.
            if ((elapsed = Client.cycle - this.frameTime) > 100 && this.sequence.loopOffset > 0) {
                elapsed = 100;
            }
            // Advances whole frames while the elapsed time exceeds the current frame's duration.
            // The leftover is kept through frameTime, so the next call resumes mid-frame.
            do {
                if (elapsed <= this.sequence.getFrameDuration(this.sequenceIndex)) {
                    break;
                }
                elapsed -= this.sequence.getFrameDuration(this.sequenceIndex);
                this.sequenceIndex++;
                if (this.sequenceIndex < this.sequence.frameCount) {
                    continue;
                }
                // After the last frame, the index steps back by loopOffset. For example, 10 frames
                // with loopOffset 4 continue at frame 6. If the result leaves the range, the
                // animation stops and the model is drawn without a frame.
                this.sequenceIndex -= this.sequence.loopOffset;
                if (this.sequenceIndex < 0 || this.sequenceIndex >= this.sequence.frameCount) {
                    this.sequence = null;
                    break;
                }
            } while (true);
            this.frameTime = Client.cycle - elapsed;
            if (this.sequence != null) {
                ActorRegistry seq = this.sequence;
                int index = this.sequenceIndex;
                frame = new AnimationRef(seq, index);
            }
        }
        ObjectDefinition def;
        if (this.frameIds != null) {
            SequenceEntity self = this;
            int frameId = -1;
            // The frame id is bits lowBit..highBit of variables[loc.varpIndex], masked with
            // Client.bitMasks[highBit - lowBit]. A varbit index past the definitions table gives
            // frame 0.
            if (self.varbitIndex != -1) {
                if (self.varbitIndex >= LocationDef.definitions.length) {
                    frameId = 0;
                } else {
                    LocationDef loc;
                    int low = (loc = LocationDef.definitions[self.varbitIndex]).varpIndex;
                    int high = loc.lowBit;
                    int highBit = loc.highBit;
                    int mask = Client.bitMasks[highBit - high];
                    frameId = client.varps[low] >> high & mask;
                }
            } else if (self.varpIndex != -1) {
                frameId = client.varps[self.varpIndex];
            }
            // A frame id outside morph ids, or an entry of -1, yields no model.
            def = frameId >= 0 && frameId < self.frameIds.length && self.frameIds[frameId] != -1 ? ObjectDefinition.getDefinition(self.frameIds[frameId]) : null;
        } else {
            def = ObjectDefinition.getDefinition(this.modelId);
        }
        if (def == null) {
            return null;
        }
        return def.getModel(this.transform, this.scale, this.originX, this.originY, this.rotation, this.tint, frame);
    }

    public SequenceEntity(int modelId, int scale, int transform, int originY, int rotation, int originX, int tint,
                          int sequenceId, boolean randomStart) {
        this.modelId = modelId;

        if (modelId == 34570 || modelId == 34569 || modelId == 34568) {
            sequenceId = sequenceId == 8280 ? 8279 : sequenceId;
        }
        this.transform = transform;
        this.scale = scale;
        this.originX = originX;
        this.originY = originY;
        this.rotation = rotation;
        this.tint = tint;
        if (sequenceId != -1) {
            this.sequence = ActorRegistry.forId(sequenceId);
            this.sequenceIndex = 0;
            // Starting one tick back counts one tick as already elapsed on the first frame.
            this.frameTime = Client.cycle - 1;
            // A random start picks a random frame and a random point within it, but only when
            // loopOffset is not -1.
            if (randomStart && this.sequence.loopOffset != -1) {
                this.sequenceIndex = (int) (Math.random() * this.sequence.frameCount);
                this.frameTime -= (int) (Math.random() * this.sequence.getFrameDuration(this.sequenceIndex));
            }
        }
        ObjectDefinition def = ObjectDefinition.getDefinition(modelId);
        // Morph settings are read once and kept for the object's lifetime.
        this.varpIndex = def.morphTarget;
        this.varbitIndex = def.animIndex;
        this.frameIds = def.morphIds;
    }
}
