package render;

/**
 * One frame of an animation sequence: the sequence and the index of the frame in it.
 */
public final class AnimationRef {
    public final ActorRegistry sequence;
    public final int frameIndex;

    public AnimationRef(ActorRegistry sequence, int frameIndex) {
        this.sequence = sequence;
        this.frameIndex = frameIndex;
    }

    /**
     * Null when there is no sequence with that id.
     */
    public static AnimationRef get(int sequenceId, int frameIndex) {
        ActorRegistry sequence = ActorRegistry.forId(sequenceId);
        return sequence == null ? null : new AnimationRef(sequence, frameIndex);
    }
}
