/*
 * Feeds broadcast packets to Broadcasts, draws them into an off-screen target and checks how many
 * show. One test also builds the right-click menu over a link row and clicks it, catching the url
 * through an overridden openUrl. Each test first pins Client.currentTime and clears all
 * broadcasts, so that timing and counts start from a known state.
 */
package render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BroadcastsTest {

    @Test
    void aBroadcastWithALinkShowsAndItsMenuOpensTheLink(@TempDir Path dir) throws IOException {
        List<String> opened = new ArrayList<>();
        Client client = new Client(false, new ClientTest.Host()) {
            @Override
            public void openUrl(String url) {
                opened.add(url);
            }
        };
        Client.currentTime = System.currentTimeMillis();
        Broadcasts.clearAll();

        // Flag 0x01: text and url, shown for 20 half-seconds.
        Buffer packet = new Buffer(new byte[64]);
        packet.writeByte(0x01);
        packet.writeShort(20);
        packet.writeString("Double experience is on");
        packet.writeString("news.example/topic/7-double");
        packet.position = 0;
        Broadcasts.handleBroadcastPacket(client, packet);
        // Flag 0x02 with a one-byte offset of 120 half-seconds and no show times: shown at once.
        packet = new Buffer(new byte[64]);
        packet.writeByte(0x02);
        packet.writeShort(20);
        packet.writeString("A drop party starts in %s");
        packet.writeByte(0x02);
        packet.writeByte(120);
        packet.writeByte(0);
        packet.position = 0;
        Broadcasts.handleBroadcastPacket(client, packet);

        Canvas2.setTarget(100, 400, new int[400 * 100]);
        BitmapFont font = new BitmapFont(false, "p12_full", Fixtures.archive(dir.toFile(), Fixtures.TITLE));
        // This returns the number drawn; 2 means the scheduled one, which has no show times, is
        // already visible beside the link one.
        assertEquals(2, Broadcasts.drawBroadcasts(false, Client.currentTime, 90, font, 0, 0));

        // The link's row is drawn at the bottom, between y 80 and 95.
        client.menuCount = 0;
        // The point (10, 88) lies inside the link row, so the link options come after the general
        // ones.
        Broadcasts.addMenuOptions(client, 10, 88);
        assertEquals(List.of("Preferences", "Clear-all Broadcasts", "Clear Broadcast", "View Link", "Open Link"),
                Arrays.asList(client.menuText).subList(0, client.menuCount));
        // Entry 4 is Open Link, the top entry, and 1812 is the action the click below carries out.
        assertEquals(1812, client.menuAction[4]);
        // A left click does the top entry, the last one added.
        client.loginState = 1;
        client.click(0, 0, false);
        assertEquals(List.of("https://news.example/topic/7-double"), opened);
    }

    @Test
    void aScheduledBroadcastWithoutATopicShowsBesideAnOrdinaryOne(@TempDir Path dir) throws IOException {
        Client client = new Client(false, new ClientTest.Host());
        Client.currentTime = System.currentTimeMillis();
        Broadcasts.clearAll();
        // Flag 0x02: an event 120 half-seconds away, shown once 118 half-seconds before it; then
        // an ordinary broadcast. Both last 20 half-seconds.
        Buffer packet = new Buffer(new byte[64]);
        packet.writeByte(0x02);
        packet.writeShort(20);
        packet.writeString("Scheduled news");
        packet.writeByte(0x02);
        packet.writeByte(120);
        packet.writeByte(1);
        packet.writeShort(118);
        packet.writeByte(0);
        packet.writeShort(20);
        packet.writeString("Ordinary news");
        packet.position = 0;
        Broadcasts.handleBroadcastPacket(client, packet);
        // The same buffer is handled twice: each call reads one broadcast from where the last one
        // stopped, first the scheduled one and then the ordinary one.
        Broadcasts.handleBroadcastPacket(client, packet);

        Canvas2.setTarget(100, 400, new int[400 * 100]);
        BitmapFont font = new BitmapFont(false, "p12_full", Fixtures.archive(dir.toFile(), Fixtures.TITLE));
        // At first only the ordinary broadcast shows, since the scheduled one starts at 120 - 118
        // = 2 half-seconds, which is 1000 ms in.
        assertEquals(1, Broadcasts.drawBroadcasts(false, Client.currentTime, 90, font, 0, 0));
        // Adding 2000 ms gives 4 half-seconds, which is past that start and inside both 20
        // half-second durations, so both broadcasts show.
        assertEquals(2, Broadcasts.drawBroadcasts(false, Client.currentTime + 2000, 90, font, 0, 0));
    }
}
