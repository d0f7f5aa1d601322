/*
 * Covers Client start-up and its dealings with the host. Host records each callback as a string
 * and serves parameters from a map, so tests compare the exact calls made. Start-up runs in the
 * background and sets started when it ends, whether it succeeded or not; awaitStart polls for
 * that. Two tests run CacheUpdater against a local HTTP server from DownloadServer.start: one gets
 * a good cache, the other a truncated zip.
 */
package render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldenor.client.awt.AwtInitialization;

import java.awt.HeadlessException;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import standin.DownloadServer;

class ClientTest {

    // Records what the client asks of its host.
    static class Host implements ClientCallbacks {
        /**
         * Each callback appends one entry: "size WxH", the raw window command, or "close
         * listener".
         */
        final List<String> calls = new ArrayList<>();
        final Map<String, String> params = new HashMap<>();
        /**
         * When set, installCloseListener records the call and then throws, to drive start-up into
         * failure.
         */
        boolean failCloseListener;

        public String getParameter(String key) {
            return params.get(key);
        }

        public void setDimensions(int width, int height) {
            calls.add("size " + width + "x" + height);
        }

        public void controlWindow(String command) {
            calls.add(command);
        }

        public void installCloseListener() {
            calls.add("close listener");
            if (failCloseListener) {
                throw new IllegalStateException("no frame");
            }
        }
    }

    private static void awaitStart(Client client) throws InterruptedException {
        // Up to 3000 checks of 10 ms, about 30 seconds, enough for the download and cache read.
        for (int i = 0; i < 3000 && !client.started.get(); i++) {
            Thread.sleep(10);
        }
    }

    // Start-up against the stand-in download server, reached after a first mirror that refuses
    // the connection: the cache is downloaded and read, and a second update fetches nothing.
    @Test
    void startUpDownloadsAndReadsTheCacheAndInstallsTheExitConfirmation() throws Exception {
        HttpServer server = DownloadServer.start(0);
        try {
            Host host = new Host();
            // Comma-separated mirrors; nothing listens on port 1, so the cache must come from the
            // second.
            host.params.put("base_urls", "http://localhost:1,http://localhost:" + server.getAddress().getPort());
            Client client = new Client(false, host);
            // Building the client makes no host calls; they come from initialize.
            assertTrue(host.calls.isEmpty());
            // The style tooltips were turned off in an earlier run.
            Settings.INSTANCE.setBoolean(SettingKey.STYLE_TOOLTIPS, false);
            // Set on purpose so the assertion below shows start-up turned it off.
            SpecialAttack.toggleOn = true;
            client.initialize();
            awaitStart(client);

            assertTrue(client.started.get());
            assertFalse(SpecialAttack.toggleOn);
            // The close listener is the only call: start-up neither resizes the window nor sends a
            // window command.
            assertEquals(List.of("close listener"), host.calls);
            assertTrue(Client.fonts[1].stringWidth("Welcome") > 0);
            assertEquals("Bread", ItemDefinition.getItem(0).name);
            // false: the cache written by start-up is current, so this update fetches nothing.
            assertFalse(new CacheUpdater(client).update(false, false, false));
        } finally {
            server.stop(0);
        }
    }

    // A cache zip cut short: it is downloaded again once, then the update fails with its dialog
    // (headless here) instead of downloading for ever.
    @Test
    void aCacheThatCannotBeUnpackedEndsInTheErrorDialog() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("unpack-test.dat"));
            // 20000 random bytes from seed 1 hardly compress, so the zip is larger than 12000
            // bytes and the cut drops its end, where a zip keeps its central directory.
            byte[] data = new byte[20000];
            new Random(1).nextBytes(data);
            zip.write(data);
        }
        byte[] cut = Arrays.copyOf(bytes.toByteArray(), 12000);
        AtomicInteger fetches = new AtomicInteger();
        HttpServer server = DownloadServer.start(0);
        // Serves the cut zip for every request under /cache/ and counts them.
        server.createContext("/cache/", exchange -> {
            fetches.incrementAndGet();
            exchange.sendResponseHeaders(200, cut.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(cut);
            }
        });
        try {
            Host host = new Host();
            host.params.put("base_urls", "http://localhost:" + server.getAddress().getPort());
            Client client = new Client(false, host);

            // The preemptive 30-second limit fails the test instead of hanging if the update kept
            // retrying; the error dialog needs a display, so a headless run throws
            // HeadlessException.
            assertTimeoutPreemptively(Duration.ofSeconds(30),
                    () -> assertThrows(HeadlessException.class, () -> new CacheUpdater(client).update(true, false, false)));
            // Twice at the first try, twice more at the second, which shows the errors.
            assertEquals(4, fetches.get());
        } finally {
            server.stop(0);
        }
    }

    @Test
    void aFailingStartUpStillMarksStarted() throws Exception {
        Host host = new Host();
        host.failCloseListener = true;
        Client client = new Client(false, host);
        client.initialize();
        awaitStart(client);

        assertTrue(client.started.get());
    }

    @Test
    void parametersComeFromTheHost() {
        // Afterwards the parameters are read back through Client.instance; the integer 5 under
        // fh-mode comes back as null, while the string value passes through.
        new AwtInitialization(null, Map.of("base_urls", "http://localhost:1", "fh-mode", 5));

        assertEquals("http://localhost:1", Client.instance.getParameter("base_urls"));
        assertEquals(null, Client.instance.getParameter("fh-mode"));
    }

    @Test
    void aTypedCommandGoesToTheHostOnEnter() {
        Host host = new Host();
        Client client = new Client(false, host);
        client.loginState = 1;
        // '\b' deletes the trailing x, so Enter sends ::resizable, and the 'a' typed afterwards
        // starts a fresh input line.
        for (char key : "::resizablex\b\n".toCharArray()) {
            client.typeKey(key);
        }
        client.typeKey('a');

        assertEquals(List.of("::resizable"), host.calls);
        assertEquals("a", client.inputText);
    }
}
