package render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ScreenFadeTest {

    @Test
    void aShapeFadeTintsByItsShapeOverTimeAndItsCurveDownTheScreen() {
        int[] raster = new int[4 * 10];
        Canvas2.setTarget(10, 4, raster);
        // fade in (1), strongest at the top (2), over 10 ticks, peak 200, red
        Buffer in = new Buffer(new byte[9]);
        in.writeByte(1);
        in.writeByte(2);
        in.writeShort(10);
        in.writeByte(200);
        in.writeInt(0xff0000);
        in.position = 0;
        ScreenFade.readStateUpdate(null, in);
        Client.cycle += 5;
        ScreenFade.drawFade(4, 10);

        // halfway: alpha 200 x 0.5 on the top row, 200 x 0.5 x 0.6 on row 2, nothing from row 5
        assertEquals((0xff * 100) >> 8 << 16, raster[0]);
        assertEquals((0xff * 60) >> 8 << 16, raster[2 * 4]);
        assertEquals(0, raster[5 * 4]);
        ScreenFade.reset();
    }
}
