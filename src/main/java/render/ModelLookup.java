package render;

/**
 * Finds the animation frames of a sequence, loading each from the cache once, and tells whether a
 * (sequence, frame index) pair has a frame to apply.
 */
public final class ModelLookup {
    // Decoded frames keyed by store code << 32 | frame id. A frame never changes once decoded.
    private static final LruCache frames = new LruCache(1000);

    /**
     * The frame at frameIndex of the sequence, or null when there is no sequence, the index is
     * out of range or the frame file is missing.
     */
    public static Frame find(ActorRegistry sequence, int frameIndex) {
        if (sequence == null || frameIndex < 0 || frameIndex >= sequence.frameCount) {
            return null;
        }
        int id = sequence.frameIds[frameIndex];
        long key = (long) sequence.frameSet.code << 32 | id;
        Frame frame = (Frame) frames.get(key);
        if (frame == null) {
            byte[] data = Model.readFile(sequence.frameSet, id);
            if (data == null) {
                return null;
            }
            frame = new Frame(data);
            frames.put(frame, key);
        }
        return frame;
    }

    /**
     * True when no frame will be applied, so a copy of the model may share its alpha.
     */
    public static boolean isFrameEmpty(AnimationRef frame) {
        return frame == null || isFrameEmpty(frame.sequence, frame.frameIndex);
    }

    public static boolean isFrameEmpty(ActorRegistry sequence, int frameIndex) {
        return find(sequence, frameIndex) == null;
    }

    /**
     * One animation frame: a list of transforms, each applied to some skeleton groups of a model.
     */
    static final class Frame extends CacheNode {
        static final int ORIGIN = 0;
        static final int TRANSLATE = 1;
        static final int ROTATE = 2;
        static final int SCALE = 3;
        static final int ALPHA = 4;

        final int[] types;
        final int[][] groups;
        final int[] dx;
        final int[] dy;
        final int[] dz;

        /**
         * Frame file (raw bytes, file id = frame id, in store frameSet.code + 1 of the sequence):
         * <pre>
         * u8 transformCount
         * transformCount x (u8 type, u8 groupCount, groupCount x u8 group, s16 dx, s16 dy, s16 dz)
         * type 0 origin:    the pivot becomes the mean of the groups' vertices plus (dx, dy, dz)
         * type 1 translate: the groups' vertices move by (dx, dy, dz)
         * type 2 rotate:    they turn about the pivot by dz, then dx, then dy 2048ths of a turn
         *                   about the z, x and y axes
         * type 3 scale:     they scale about the pivot by dx / 128, dy / 128, dz / 128
         * type 4 alpha:     dx is added to the alpha of the faces labelled with the groups,
         *                   within 0..255
         * </pre>
         */
        Frame(byte[] data) {
            Buffer buffer = new Buffer(data);
            int count = buffer.readUnsignedByte();
            types = new int[count];
            groups = new int[count][];
            dx = new int[count];
            dy = new int[count];
            dz = new int[count];
            for (int t = 0; t < count; t++) {
                types[t] = buffer.readUnsignedByte();
                groups[t] = new int[buffer.readUnsignedByte()];
                for (int g = 0; g < groups[t].length; g++) {
                    groups[t][g] = buffer.readUnsignedByte();
                }
                dx[t] = buffer.readShort();
                dy[t] = buffer.readShort();
                dz[t] = buffer.readShort();
            }
        }

        // Whether transform t moves any of the listed groups.
        boolean touches(int t, int[] order) {
            for (int group : groups[t]) {
                for (int listed : order) {
                    if (group == listed) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
