package render;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import standin.DownloadServer;

// The jingle player, the error reports and the old-cache cleanup.
class MusicPlayerTest {

    // Queues until the player has taken the jingle up: it drops calls while one is pending.
    private static String play(byte[] data, int length, String previous) throws InterruptedException {
        for (int i = 0; i < 250 && Objects.equals(MusicPlayer.currentJinglePath, previous); i++) {
            MusicPlayer.queueJingle(data, length);
            Thread.sleep(20);
        }
        return MusicPlayer.currentJinglePath;
    }

    @Test
    void aQueuedJingleIsWrittenToTheCacheAndPlayedOrItsFailureReported() throws Exception {
        // A silent one-beat MIDI file, sent in a longer buffer as the server message's payload is.
        Sequence sequence = new Sequence(Sequence.PPQ, 24);
        sequence.createTrack().add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 60, 0), 24));
        ByteArrayOutputStream midi = new ByteArrayOutputStream();
        MidiSystem.write(sequence, 0, midi);
        byte[] payload = Arrays.copyOf(midi.toByteArray(), midi.size() + 16);

        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        String first;
        String second;
        try {
            MusicPlayer.startScheduler();
            first = play(payload, midi.size(), MusicPlayer.currentJinglePath);
            // The player goes on to the next jingle whether or not the first could play.
            second = play(payload, midi.size(), first);
        } finally {
            System.setErr(err);
        }

        assertNotNull(first);
        assertNotEquals(first, second);
        for (String path : new String[] {first, second}) {
            assertEquals(new File(MusicPlayer.getCacheDir()), new File(path).getParentFile());
            assertArrayEquals(midi.toByteArray(), Files.readAllBytes(Path.of(path)));
        }
        // With no sound device (as on a build machine) the player prints why it could not play.
        assertTrue(MusicPlayer.sequencer != null && MusicPlayer.sequencer.isRunning()
                || log.toString().contains("MusicPlayer.loadMidi"), log.toString());
    }

    @Test
    void anErrorReportReachesTheReportHostWithItsFields() throws Exception {
        HttpServer server = DownloadServer.start(0);
        System.setProperty("api_url", "http://localhost:" + server.getAddress().getPort() + "/");
        LocModel player = new LocModel(0);
        player.label = "alice";
        player.pixelX = 6406;
        player.pixelY = 12870;
        MapRegion region = new MapRegion();
        region.baseX = 3200;
        region.baseY = 3400;
        region.plane = 1;
        try {
            Client.localPlayer = player;
            Client.mapRegion = region;
            MusicPlayer.reportUnhandled("map load", new IllegalStateException("no region 7"));

            // Reports of earlier tests may still be on their way.
            Map<String, String> report;
            do {
                report = DownloadServer.reports.poll(10, TimeUnit.SECONDS);
            } while (report != null && !"map load".equals(report.get("message")));
            assertNotNull(report);
            assertEquals("alice", report.get("username"));
            assertEquals("3250,3500,1", report.get("xyz"));
            assertTrue(report.get("error").startsWith("java.lang.IllegalStateException: no region 7"), report.get("error"));
            assertEquals(BuildInfo.clientVersion, report.get("version"));
            assertEquals(System.getProperty("os.name"), report.get("os"));
            assertEquals(Set.of("java", "username", "xyz", "os", "awt", "message", "error", "version"), report.keySet());
        } finally {
            Client.localPlayer = null;
            Client.mapRegion = null;
            System.clearProperty("api_url");
            server.stop(0);
        }
    }

    @Test
    void cleaningOldCachesKeepsTheNewestNumber() throws Exception {
        File base = new File(MusicPlayer.getBaseDir());
        for (String name : new String[] {"client_cache3.dat", "client_cache12.dat", "client_cache7.dat", "client_cacheX.dat"}) {
            new File(base, name).createNewFile();
        }
        MusicPlayer.cleanOldCaches();
        // 12 is the newest as a number, not as text; a name without a number is not a cache.
        String[] left = base.list((dir, name) -> name.startsWith("client_cache"));
        Arrays.sort(left);
        assertArrayEquals(new String[] {"client_cache12.dat", "client_cacheX.dat"}, left);
        new File(base, "client_cache12.dat").delete();
        new File(base, "client_cacheX.dat").delete();
    }
}
