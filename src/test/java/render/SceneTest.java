package render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The map region, the scene's drawing and the actors, on the stand-in cache: its square 50, 50
// (tiles 3200..3263) is grass with rocks, a box model, on tile (40, 28).
class SceneTest {

    @TempDir
    File dir;
    private Client client;

    @BeforeEach
    void cache() throws IOException {
        Client.stores = Fixtures.stores(dir);
        Archive config = new Archive(Client.stores[0].readBlock(2));
        FloorOverlay.floorOverlays = null;
        FloorOverlay.loadFloors(config);
        ObjectDefinition.loadDefinitions(config);
        NpcDefinition.loadArchive(config);
        client = new Client(false, null);
        Client.localPlayer = null;
        Client.mapRegion = null;
    }

    private void position(int baseX, int baseY, int x, int y) {
        Buffer message = new Buffer(new byte[9]);
        message.writeShort(baseX);
        message.writeShort(baseY);
        message.writeByte(0);
        message.writeShort(x);
        message.writeShort(y);
        message.position = 0;
        Scene.readPosition(client, message);
    }

    @Test
    void objectsArePlacedWhereTheirRunsSay() {
        MapRegion.load(0, 0);
        // Object 0 (a tree) at x 5, y 6 and x 7, y 6; object 3 (a bank booth) at x 9, y 9,
        // turned once. Positions are y << 6 | x, stored as deltas plus one.
        byte[] runs = {
            1, (byte) 0x81, (byte) 0x86, 10 << 2, 3, 10 << 2, 0,
            3, (byte) 0x82, 0x4a, 10 << 2 | 1, 0,
            0};
        MapRegion.readObjects(runs, 0, 0);

        SceneTile[][] tiles = SceneGrid.scenes[0].tiles;
        for (int[] placed : new int[][] {{5, 6, 0}, {7, 6, 0}, {9, 9, 3}}) {
            Projectile object = tiles[placed[0]][placed[1]].objects[0];
            assertTrue(object.target instanceof Model);
            assertEquals(Scene.PICK_OBJECT, Scene.pickKind(object.expireTime));
            assertEquals(placed[2], Scene.pickId(object.expireTime));
            assertEquals(placed[0], Scene.pickTileX(object.expireTime));
            assertEquals(placed[1], Scene.pickTileY(object.expireTime));
        }
        assertNull(tiles[6][5]);
    }

    @Test
    void viewShowsTheGroundAndTheRocksWhereTheCameraPutsThem() {
        // colorTable[hsl] = hsl + 1, so a pixel tells the colour drawn there.
        for (int hsl = 0; hsl < Renderer.colorTable.length; hsl++) {
            Renderer.colorTable[hsl] = hsl + 1;
        }
        Scene.cameraYaw = 0;
        Scene.cameraPitch = 300;
        Scene.cameraDistance = 1500;
        position(3200, 3200, 3240, 3227);
        Actor2 view = new Actor2(null, 160, 120);

        Scene.draw(client, view, -1, -1);

        // The box model is brown (hue 5 of 64); grass, 0x3a7d2a, has hue 19.
        assertEquals(5, hueAt(view, (40 << 7) + 64, -40, (28 << 7) + 64));
        assertEquals(19, hueAt(view, (39 << 7) + 64, 0, (26 << 7) + 64));
    }

    // The hue of the pixel where the world point lands, through the scene's camera.
    private static int hueAt(Actor2 view, int x, int y, int z) {
        x -= Scene.cameraX;
        y -= Scene.cameraY;
        z -= Scene.cameraZ;
        int eyeX = z * Scene.yawSin + x * Scene.yawCos >> 16;
        int eyeZ = z * Scene.yawCos - x * Scene.yawSin >> 16;
        int eyeY = y * Scene.pitchCos - eyeZ * Scene.pitchSin >> 16;
        int depth = y * Scene.pitchSin + eyeZ * Scene.pitchCos >> 16;
        int screenX = view.width / 2 + eyeX * Scene.focalLength / depth;
        int screenY = view.height / 2 + eyeY * Scene.focalLength / depth;
        return view.pixels[screenY * view.width + screenX] - 1 >> 10;
    }

    @Test
    void npcAddedByAMessageWalksItsPath() {
        position(3200, 3200, 3232, 3232);
        Buffer message = new Buffer(new byte[16]);
        // NPC 5 is a man (definition 0) on tile 3234, 3234, then steps east twice.
        message.writeShort(5);
        message.writeByte(1);
        message.writeShort(0);
        message.writeShort(3234);
        message.writeShort(3234);
        message.writeShort(5);
        message.writeByte(3);
        message.writeByte(4);
        message.writeByte(4);
        int end = message.position;
        message.position = 0;
        Scene.readNpcs(client, message, end);

        Npc npc = client.npcs[5];
        assertEquals("Man", npc.definition.name);
        assertEquals((34 << 7) + 64, npc.pixelX);
        // Running, 8 units a cycle: one tile in 16 cycles, the second in 16 more.
        for (int cycle = 0; cycle < 16; cycle++) {
            Scene.processActors(client);
        }
        assertEquals((35 << 7) + 64, npc.pixelX);
        for (int cycle = 0; cycle < 16; cycle++) {
            Scene.processActors(client);
        }
        assertEquals((36 << 7) + 64, npc.pixelX);
        assertEquals((34 << 7) + 64, npc.pixelY);
        // Facing east.
        assertEquals(1536, npc.orientation);
    }

    @Test
    void modelsAreBuiltAgainAfterTheDefinitionsAreUnloadedAndLoadedAgain() {
        Archive config = new Archive(Client.stores[0].readBlock(2));
        NpcDefinition.unload();
        ObjectDefinition.clearCache();
        ItemDefinition.clearCaches();
        NpcDefinition.loadArchive(config);
        ObjectDefinition.loadDefinitions(config);
        ItemDefinition.loadDefinitions(config);

        assertNotNull(NpcDefinition.forId(0).getModel(null, null, null));
        assertNotNull(ObjectDefinition.getDefinition(3).getModel(10, 0, 0, 0, 0, 0, null));
        assertNotNull(ItemDefinition.getItem(0).getInventoryModel(1));
    }
}
