/*
 * Drives the screenshot key's path from start to finish against a local HTTP server. The test
 * builds the fixed frame's six areas, queues a screenshot and drains the task queue until the
 * clipboard hook records a link. It then checks the newest PNG on disk, the copy the server stored
 * and the two chat lines. The api_url property points the client at that server; the finally block
 * clears it and stops the server, so later tests never see either.
 */
package render;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import standin.DownloadServer;

// The screenshot key's path: the frame saved as a PNG and, with ::autoss on, uploaded.
class ScreenshotTest {

    @Test
    void theFrameIsSavedUploadedAndItsLinkCopied() throws Exception {
        // Port 0 lets the system pick a free port, and the real port is then read back from the
        // server's address to build api_url.
        HttpServer server = DownloadServer.start(0);
        System.setProperty("api_url", "http://localhost:" + server.getAddress().getPort() + "/");
        // Collects every text the client tries to copy. Its first entry ends the wait loop, and
        // the test expects exactly one.
        List<String> copied = new ArrayList<>();
        try {
            Client client = new Client(false, new ClientTest.Host()) {
                @Override
                public void copyToClipboard(String text, boolean flag) {
                    // Headless there is no clipboard: the client prints that and goes on.
                    super.copyToClipboard(text, flag);
                    copied.add(text);
                }
            };
            // The fixed frame's areas as the game screen makes them, the game view in red.
            client.backgroundLeft = new Actor2(client, 516, 4);
            // The areas tile the frame: across, 4 + 512 + 249 = 765, and down, 4 + 334 + 165 =
            // 503, which is the image size asserted below.
            client.backgroundRight = new Actor2(client, 4, 334);
            client.topLeftPanel = new Actor2(client, 512, 334);
            client.topRightPanel = new Actor2(client, 249, 168);
            client.bottomPanel = new Actor2(client, 516, 165);
            client.bottomRightPanel = new Actor2(client, 249, 335);
            // Only the top-left panel is red. It sits right of the 4 px left strip and below the 4
            // px top strip, so pixel (4, 4) of the saved image must be red.
            Arrays.fill(client.topLeftPanel.pixels, 0xff0000);
            client.autoUpload = true;

            IndexedSprite.queueScreenshot(client);
            // The loop drains the queue each tick; the upload's outcome comes back through it.
            for (int i = 0; i < 500 && copied.isEmpty(); i++) {
                // The loop runs at most 500 rounds of 20 ms, about ten seconds, and the checks
                // then run on whatever has arrived.
                TaskQueue.drain();
                Thread.sleep(20);
            }

            File[] shots = new File(MusicPlayer.getBaseDir(), "screenshots").listFiles();
            // The newest file by modification time is taken, because the screenshots folder may
            // already hold earlier shots.
            File saved = Arrays.stream(shots).max(Comparator.comparingLong(File::lastModified)).get();
            BufferedImage image = ImageIO.read(saved);
            assertEquals(765, image.getWidth());
            assertEquals(503, image.getHeight());
            // getRGB returns alpha in the top byte, so the mask compares only the colour.
            assertEquals(0xff0000, image.getRGB(4, 4) & 0xffffff);

            assertEquals(1, copied.size());
            assertTrue(copied.get(0).startsWith("http://img.gamehost.example/"), copied.get(0));
            // The part after the link prefix names the file the server stored, which must match
            // the saved PNG byte for byte.
            String name = copied.get(0).substring("http://img.gamehost.example/".length());
            assertArrayEquals(Files.readAllBytes(saved.toPath()), Files.readAllBytes(DownloadServer.IMAGES.resolve(name)));
            // Index 0 holds the later message, so the upload notice that came first sits at index
            // 1.
            assertEquals("The screenshot link has been copied to your clipboard.", client.chatMessages[0]);
            assertEquals("Screenshot has been taken, uploading... (Disable upload with ::autoss)", client.chatMessages[1]);
        } finally {
            System.clearProperty("api_url");
            server.stop(0);
        }
    }
}
