package render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SceneRenderTest {

    private static final int SIZE = 200;
    private int[] pixels;

    @BeforeEach
    void target() {
        // colorTable[hsl] = hsl + 1, so a drawn pixel is never 0 and tells its colour.
        for (int hsl = 0; hsl < Renderer.colorTable.length; hsl++) {
            Renderer.colorTable[hsl] = hsl + 1;
        }
        pixels = new int[SIZE * SIZE];
        Canvas2.setTarget(SIZE, SIZE, pixels);
        Canvas2.setViewport(SIZE, 0, 0, 0, SIZE);
        Renderer.setViewport(SIZE, SIZE);
        Renderer.faceAlpha = 0;
    }

    private int count() {
        int filled = 0;
        for (int pixel : pixels) {
            if (pixel != 0) {
                filled++;
            }
        }
        return filled;
    }

    // One triangle in the x-y plane, (-50,-50) (-50,50) (50,-50), its front toward -z.
    private static byte[] triangle() {
        Buffer buffer = new Buffer(new byte[32]);
        buffer.writeShort(3);
        buffer.writeShort(1);
        buffer.writeByte(0);
        buffer.writeByte(0);
        int[] coordinates = {-50, -50, 0, -50, 50, 0, 50, -50, 0};
        for (int coordinate : coordinates) {
            buffer.writeShort(coordinate);
        }
        buffer.writeShort(0);
        buffer.writeShort(1);
        buffer.writeShort(2);
        buffer.writeShort(5000);
        return buffer.payload;
    }

    private static Model loadTriangle() {
        Client.stores = new ChunkStore[9];
        Client.stores[1] = new ChunkStore() {
            @Override
            public byte[] readBlock(int id) {
                return Map.of(5, triangle()).get(id);
            }

            @Override
            public boolean writeBlock(int id, byte[] data, int length) {
                return false;
            }

            @Override
            public void close() {
            }
        };
        Model model = Model.load(5, AssetType.OLDSCHOOL_MODELS);
        model.light(64, 768, -50, -10, -50, true);
        Scene.focalLength = 512;
        return model;
    }

    @Test
    void modelIsDrawnWhereItProjects() {
        Model model = loadTriangle();
        Model.pickingEnabled = false;

        // 512 ahead of a level camera at focal length 512: the corners land on (50,50) (50,150)
        // (150,50).
        model.draw(0, 0, 65536, 0, 65536, 0, 0, 512, 0L);

        assertEquals(model.faceColorA[0] + 1, pixels[60 * SIZE + 60]);
        assertEquals(model.faceColorA[0] + 1, pixels[50 * SIZE + 149]);
        assertEquals(0, pixels[50 * SIZE + 150]);
        assertEquals(0, pixels[60 * SIZE + 49]);
        // Rows 50..149 hold 100, 99, ..., 1 pixels: x >= 50, y >= 50, x + y < 200.
        assertEquals(5050, count());
    }

    @Test
    void modelIsPickedUnderTheMouse() {
        Model model = loadTriangle();
        // The camera looks 45 degrees down; the model sits 512 along its view axis, so it is
        // drawn around the centre of the view.
        int sin = Renderer.sinTable[256];
        int cos = Renderer.cosTable[256];
        Scene.pitchSin = sin;
        Scene.pitchCos = cos;
        Scene.yawSin = 0;
        Scene.yawCos = 65536;
        Model.pickingEnabled = true;
        Model.pickedCount = 0;
        // Inside the drawn triangle, (46,62) (53,133) (154,62), below the view's centre row.
        Model.mouseX = 70;
        Model.mouseY = 110;
        model.draw(0, sin, cos, 0, 65536, 0, 512 * sin >> 16, 512 * cos >> 16, 77L);
        assertEquals(1, Model.pickedCount);
        assertEquals(77L, Model.pickedIds[0]);

        // Straight above the centre, the mouse ray passes over the model.
        Model.pickedCount = 0;
        Model.mouseX = 100;
        Model.mouseY = 20;
        model.draw(0, sin, cos, 0, 65536, 0, 512 * sin >> 16, 512 * cos >> 16, 77L);
        assertEquals(0, Model.pickedCount);
    }

    @Test
    void groundTileFillsItsSquare() {
        TileGeometry tile = new TileGeometry();
        tile.colorA = 4000;
        tile.colorB = 4000;
        tile.colorC = 4000;
        tile.colorD = 4000;
        tile.textureId = -1;

        // Corners A (10,10), B (30,10), C (30,30), D (10,30): the halves A B D and C D B.
        Renderer.drawTriangle(tile, 10, 10, 30, 10, 30, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        Renderer.drawTexturedQuad(tile, 30, 30, 10, 30, 10, 30, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);

        for (int y = 10; y < 30; y++) {
            for (int x = 10; x < 30; x++) {
                assertEquals(4001, pixels[y * SIZE + x]);
            }
        }
        assertEquals(400, count());
    }
}
