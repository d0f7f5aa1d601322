/*
 * Feeds a mystery-box spin message to the client, then steps the carousel animation until the
 * client sends a packet, and checks both that packet and which loot pool entry ends up under the
 * marker.
 */
package render;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class MysteryBoxTest {

    @Test
    void aSpinFromTheServerRunsAndStopsWithItsTargetUnderTheMarkerThenSends182() {
        Fixtures.blankWidgets();
        Widget carousel = Widget.widgets[21806];
        carousel.childX = new int[2];
        Widget.widgets[21807].itemIds = new int[12];
        Widget.widgets[21807].itemCounts = new int[12];
        Client client = new Client(false, null);
        // SPIN: a pool of six (ids + 1), stop on index 4 (id 15), 10 px into its slot.
        Buffer spin = Fixtures.message(6, 0, 11, 0, 12, 0, 13, 0, 14, 0, 15, 0, 16, 4, 10);
        client.handleMessage(66, spin, spin.payload.length);

        int frames = 0;
        // Capped at 10,000 frames so that a spin that never stops fails the assertion instead of
        // hanging the test.
        while (client.out.position == 0 && frames++ < 10_000) {
            MysteryBoxInterface.animateSpin(client.out, carousel);
        }
        assertArrayEquals(new byte[] {(byte) 182}, Arrays.copyOf(client.out.payload, client.out.position));
        // Java's remainder keeps the sign of the dividend, so this is -31; because -31 is below
        // -21, the marker index gains one.
        assertEquals((-21 - 10) % 42, carousel.childX[0]);
        int marker = MysteryBoxInterface.spinOffset + 5 + (carousel.childX[0] < -21 ? 1 : 0);
        assertEquals(15, MysteryBoxInterface.lootPool.get(marker % 6));
    }
}
