/*
 * Builds models from byte arrays served by an in-memory ChunkStore placed in Client.stores.
 * Model.load decodes each model, and the tests check translation, scaling, lighting, merging and
 * layered animation frames. The triangle helper labels every vertex with one skeleton group. The
 * frame helper moves groups 0 and 1 by the same offset. A sequence's baseId chooses which groups
 * the primary frame drives. Each test replaces Client.stores with a fresh array of nine slots.
 */
package render;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ModelTest {

    // A store holding the given files, as Client.stores entries are read.
    private static ChunkStore store(Map<Integer, byte[]> files) {
        return new ChunkStore() {
            @Override
            public byte[] readBlock(int id) {
                return files.get(id);
            }

            @Override
            public boolean writeBlock(int id, byte[] data, int length) {
                return false;
            }

            @Override
            public void close() {
            }
        };
    }

    // One triangle facing up, (0,0,0) (100,0,0) (0,0,100), its vertices labelled label.
    private static byte[] triangle(int colour, int label) {
        // 35 bytes: counts 3 and 1, two header bytes, nine coordinate shorts, three index shorts,
        // a colour short and three labels.
        Buffer buffer = new Buffer(new byte[35]);
        buffer.writeShort(3);
        buffer.writeShort(1);
        buffer.writeByte(0);
        buffer.writeByte(16);
        int[] coordinates = {0, 0, 0, 100, 0, 0, 0, 0, 100};
        for (int coordinate : coordinates) {
            buffer.writeShort(coordinate);
        }
        buffer.writeShort(0);
        buffer.writeShort(1);
        buffer.writeShort(2);
        buffer.writeShort(colour);
        for (int v = 0; v < 3; v++) {
            buffer.writeByte(label);
        }
        return buffer.payload;
    }

    // A frame of two translations, one for skeleton group 0 and one for group 1.
    private static byte[] frame(int dx, int dy) {
        // 19 bytes: a transform count of 2, then nine bytes for each group.
        Buffer buffer = new Buffer(new byte[19]);
        buffer.writeByte(2);
        for (int group = 0; group < 2; group++) {
            buffer.writeByte(1);
            buffer.writeByte(1);
            buffer.writeByte(group);
            buffer.writeShort(dx);
            buffer.writeShort(dy);
            buffer.writeShort(0);
        }
        return buffer.payload;
    }

    /**
     * A one-frame sequence whose baseId lists the groups the primary frame drives; null leaves
     * that unset.
     */
    private static AnimationRef play(int frameId, int[] groups) {
        ActorRegistry sequence = new ActorRegistry();
        sequence.frameCount = 1;
        sequence.frameIds = new int[] {frameId};
        sequence.baseId = groups;
        return new AnimationRef(sequence, 0);
    }

    @Test
    void decodedModelIsMovedScaledAndLit() {
        Client.stores = new ChunkStore[9];
        // Slot 1 is where Model.load reads OLDSCHOOL_MODELS from.
        Client.stores[1] = store(Map.of(7, triangle(10724, 0)));

        Model model = Model.load(7, AssetType.OLDSCHOOL_MODELS);
        model.translate(5, -20, 0);
        model.scale(256, 128, 128);
        model.light(70, 768, -30, -50, -30, true);

        // Vertex 1's x is 100 + 5 = 105, and scale 256 over 128 doubles it to 210.
        assertEquals(210, model.vertexX[1]);
        // The y shift of -20, left unchanged by a y scale of 128, gives height 20.
        assertEquals(20, model.height);
        // Facing straight up, the light level is 70 + 12800 / 195 = 135, which scales the
        // lightness 100 of colour 10724 to 105.
        assertEquals(10624 + 105, model.faceColorA[0]);
        assertEquals(10624 + 105, model.faceColorC[0]);
    }

    @Test
    void mergedPartsKeepTheirFacesAndColours() {
        Client.stores = new ChunkStore[9];
        Client.stores[1] = store(Map.of(1, triangle(100, 0), 2, triangle(200, 0)));

        Model merged = new Model(2, new Model[] {
                Model.load(1, AssetType.OLDSCHOOL_MODELS), Model.load(2, AssetType.OLDSCHOOL_MODELS)});

        // The second part's vertices follow the first's, so its face indices become 3, 4, 5.
        assertEquals(6, merged.vertexCount);
        assertEquals(2, merged.faceCount);
        assertArrayEquals(new int[] {100, 200}, merged.faceColors);
        assertArrayEquals(new int[] {3, 4, 5}, new int[] {merged.vertexA[1], merged.vertexB[1], merged.vertexC[1]});
    }

    @Test
    void layeredFramesSplitTheSkeletonGroups() {
        Client.stores = new ChunkStore[9];
        Client.stores[1] = store(Map.of(1, triangle(100, 0), 2, triangle(200, 1)));
        // Animation frames are read from the slot one past the asset type's code.
        Client.stores[AssetType.OLDSCHOOL_ANIMATIONS.code + 1] = store(Map.of(40, frame(10, 0), 41, frame(0, -7)));
        Model model = new Model(2, new Model[] {
                Model.load(1, AssetType.OLDSCHOOL_MODELS), Model.load(2, AssetType.OLDSCHOOL_MODELS)});
        model.prepareSkeleton();

        // The primary sequence drives group 1, so group 0 follows the secondary frame.
        AnimationRef primary = play(41, new int[] {1});
        // Frames are applied to the scratch copy, so model itself keeps vertex 0 at x 0.
        Model.scratch.copy(model, false);
        Model.scratch.applyFrames(primary.sequence.baseId, play(40, null), primary);

        // Group 0, the first triangle, takes frame 40's x shift of +10; group 1 takes frame 41's y
        // shift of -7 and keeps its x.
        assertArrayEquals(new int[] {10, 110, 10, 0, 100, 0}, Arrays.copyOf(Model.scratch.vertexX, 6));
        assertArrayEquals(new int[] {0, 0, 0, -7, -7, -7}, Arrays.copyOf(Model.scratch.vertexY, 6));
        assertEquals(0, model.vertexX[0]);
    }
}
