/*
 * Static client services driven by one scheduler thread: run, every 50 ms, writes a queued MIDI
 * jingle into the cache directory and plays it on a looping sequencer. queueJingle hands the data
 * to that thread through the jingle fields, and jingleName acts as the busy mark, since further
 * jingles are dropped while it is set. The class also resolves the home and cache directories,
 * keeps the MIDI volume across sequencer replacements, prunes old client_cache files and sends
 * each distinct error stack trace to a support endpoint in the background.
 */
package render;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Receiver;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Synthesizer;

public final class MusicPlayer implements Runnable {
    /**
     * A single-threaded pool, and runs of a fixed-rate task never overlap.
     */
    private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    public static void startScheduler() {
        scheduler.scheduleAtFixedRate(new MusicPlayer(), 0L, 50L, TimeUnit.MILLISECONDS);
    }

    @Override
    public final void run() {
        // The catch keeps the task alive, since the scheduler never runs a periodic task again
        // after it throws.
        try {
            String dir = getCacheDir();
            if (jingleName != null) {
                if (jingleData != null) {
                    // The five names cycle, so the next jingle goes to a different file from the
                    // one just loaded.
                    try (FileOutputStream stream = new FileOutputStream(dir + jingleName)) {
                        stream.write(jingleData, 0, jingleLength);
                    } catch (Exception e) {
                    }
                }

                if (jinglePending) {
                    currentJinglePath = dir + jingleName;
                    loadMidi(currentJinglePath);
                    jinglePending = false;
                }

                // Clearing the name lets queueJingle accept the next jingle.
                jingleName = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Sequencer sequencer = null;
    private static Sequence sequence = null;
    private static Synthesizer synthesizer = null;
    private static String cacheDir = null;
    private static String baseDir = null;

    public static String getCacheDir() {
        if (cacheDir != null) return cacheDir;

        // baseDir already ends in a slash, so this gives home/soldenor/cache/. A null result is
        // not stored, so the next call tries again.
        cacheDir = ensureDir(getBaseDir() + "cache", false);
        return cacheDir;
    }

    public static String getBaseDir() {
        if (baseDir != null) {
            return baseDir;
        } else {
            // A home of <home> gives <home>/soldenor/; if creation fails, null is returned and not
            // stored, so the next call retries.
            baseDir = ensureDir("soldenor", true);
            return baseDir;
        }
    }

    // Returns the directory path with a trailing slash, or null if it could not be created.
    private static String ensureDir(String path, boolean userRelative) {
        // mkdir creates only the last directory, so the parent must already exist; for the cache,
        // that parent is the base directory.
        String home = userRelative ? getUserHome() + "/" + path + "/" : path + "/";
        boolean exists = false;
        File dir = new File(home);
        if (dir.exists()) {
            exists = true;
        } else if (dir.mkdir()) {
            exists = true;
        }

        return exists ? home : null;
    }

    private static String getUserHome() {
        String home = System.getProperty("user.home");
        if (home == null) {
            home = "./";
        }

        return home;
    }

    public static void setVolume(int newVolume) {
        // The value is kept even when nothing plays, and loadMidi applies it to each new
        // synthesizer.
        volume = newVolume;
        // With a default soundbank the synthesizer's own channels are set; otherwise loadMidi
        // routes playback to the system receiver, so the messages go there.
        if (synthesizer != null && synthesizer.getDefaultSoundbank() != null) {
            MidiChannel[] channels = synthesizer.getChannels();

            for (int i = 0; channels != null && i < channels.length; ++i) {
                // Controllers 7 and 39 are the MIDI channel-volume coarse and fine controllers;
                // both get the same value.
                channels[i].controlChange(7, volume);
                channels[i].controlChange(39, volume);
            }
        } else {
            // One system receiver carries all 32 messages and is closed after them.
            try (Receiver receiver = MidiSystem.getReceiver()) {
                ShortMessage message = new ShortMessage();

                for (int channel = 0; channel < 16; ++channel) {
                    // Timestamp -1 means send immediately.
                    message.setMessage(ShortMessage.CONTROL_CHANGE, channel, 7, volume);
                    receiver.send(message, -1L);
                    message.setMessage(ShortMessage.CONTROL_CHANGE, channel, 39, volume);
                    receiver.send(message, -1L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static synchronized void queueJingle(byte[] data, int length) {
        // Jingles over 2,000,000 bytes, or arriving while one still waits for run, are dropped
        // rather than queued.
        if (length <= 2000000) {
            if (jingleName == null) {
                // Starting from 0, the first jingle is jingle1.mid, and after jingle4.mid and
                // jingle0.mid the sixth is jingle1.mid again.
                jingleIndex = (jingleIndex + 1) % 5;
                jingleLength = length;
                // The array is stored as given, so the caller must not change it before run writes
                // it out.
                jingleData = data;
                jinglePending = true;
                // Setting the name marks the jingle as queued for run.
                jingleName = "jingle" + jingleIndex + ".mid";
            }
        }
    }

    public static void reportError(String message) {
        // A null error gives the trace "?", so after the first such report every later reportError
        // is dropped as a duplicate.
        reportUnhandled(message, null);
    }

    public static void logError(String message, Exception error) {
        System.err.println(message);
        error.printStackTrace();
    }

    public static void reportUnhandled(String message, final Throwable error) {
        System.err.println("Unhandled error: " + message);
        if (error != null) {
            error.printStackTrace();
        }

        final String username;
        final String position;
        // Player name and tile position are read now, on the caller's thread, not when the report
        // is sent.
        LocModel player = Client.localPlayer;
        if (player != null && Client.mapRegion != null) {
            username = player.label;
            // Subtraction binds tighter than the shift, so pixelX 6406 adds (6400 >> 7) = 50 to
            // baseX.
            int x = Client.mapRegion.baseX + (player.pixelX - 6 >> 7);
            final int y = Client.mapRegion.baseY + (player.pixelY - 6 >> 7);
            int plane = Client.mapRegion.plane;
            position = x + "," + y + "," + plane;
        } else {
            username = "#unknown";
            position = "?";
        }

        // Building and posting the report run on the task queue; the lock on reportedTraces makes
        // the duplicate check and the post one step per report.
        TaskQueue.submit(() -> {
            synchronized (reportedTraces) {
                try {
                    String trace;
                    if (error == null) {
                        trace = "?";
                    } else {
                        StringWriter writer = new StringWriter();
                        error.printStackTrace(new PrintWriter(writer));
                        trace = writer.toString();
                    }

                    // Each distinct stack trace is only submitted once.
                    if (!reportedTraces.add(trace)) return;

                    // xyz holds "x,y,plane", or "?" when no player or region was set.
                    String[][] fields = new String[][]{{"java", System.getProperty("java.version", "Unknown") + " " + System.getProperty("java.vendor", "Unknown") + ", Enviroment: " + System.getProperty("os.name", "Unknown")}, {"username", username}, {"xyz", position}, {"os", System.getProperty("os.name", "none")}, {"awt", System.getProperty("java.awt.graphicsenv", "none")}, {"message", message}, {"error", trace}, {"version", BuildInfo.clientVersion}};

                    HttpClientUtil.postForm(ApiHost.SUPPORT_API, fields, "submit_error.php");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    // Deletes every client_cache<N>.dat file except the one with the highest N.
    public static void cleanOldCaches() {
        // If the directory can't be listed, files is null, the loop throws and the outer catch
        // prints it.
        try {
            File dir = new File(getBaseDir());
            File[] files = dir.listFiles();
            String prefix = "client_cache";
            String suffix = ".dat";
            Map<Integer, File> cacheFiles = new HashMap<>();
            for (File file : files) {
                String name = file.getName();
                int prefixIndex = name.indexOf(prefix);
                int suffixIndex = name.indexOf(suffix);

                try {
                    // The name must start with the prefix and have at least one character before
                    // ".dat"; a non-numeric middle such as client_cacheA.dat fails parsing and is
                    // skipped.
                    if (prefixIndex == 0 && suffixIndex > prefix.length()) {
                        cacheFiles.put(Integer.parseInt(name.substring(prefixIndex + prefix.length(), suffixIndex)), file);
                    }
                } catch (Exception e) {
                }
            }

            // With one file there is nothing to delete; with none, newest stays -1 and the delete
            // loop has no entries.
            if (cacheFiles.size() == 1) {
                return;
            }

            int newest = -1;
            for (int key : cacheFiles.keySet()) {
                if (newest < key) {
                    newest = key;
                }
            }

            for (Map.Entry<Integer, File> entry : cacheFiles.entrySet()) {
                // The Integer key is unboxed, so values are compared, not references; given
                // client_cache3.dat and client_cache7.dat, only the 3 file is deleted.
                if (entry.getKey() != newest) {
                    entry.getValue().delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * This replaces any current playback by stopping and closing the old sequencer and synthesizer
     * first. The fields are then cleared, so a failed load leaves nothing playing.
     */
    private static void loadMidi(String path) {
        try {
            if (sequencer != null) {
                sequencer.stop();
                sequencer.close();
            }
            if (synthesizer != null) {
                synthesizer.close();
            }

            sequencer = null;
            synthesizer = null;
            sequence = null;
            File file = new File(path);
            try {
                // Unconnected: connected, it would also play through the default synthesizer,
                // twice over and outside the volume set below.
                sequencer = MidiSystem.getSequencer(false);
                sequence = MidiSystem.getSequence(file);
                sequencer.open();
                sequencer.setSequence(sequence);
            } catch (Exception e) {
                System.err.println("Problem loading MIDI file.");
                e.printStackTrace();
                return;
            }

            // A sequencer that is also a synthesizer is used as one, and no transmitter is
            // connected.
            if (sequencer instanceof Synthesizer) {
                synthesizer = (Synthesizer) sequencer;
            } else {
                try {
                    synthesizer = MidiSystem.getSynthesizer();
                    synthesizer.open();
                    // Without a default soundbank the sequencer is routed to the system default
                    // receiver; setVolume checks the same condition to choose where volume goes.
                    if (synthesizer.getDefaultSoundbank() == null) {
                        sequencer.getTransmitter().setReceiver(MidiSystem.getReceiver());
                    } else {
                        sequencer.getTransmitter().setReceiver(synthesizer.getReceiver());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }

            // The sequence loops until it is replaced.
            sequencer.setLoopCount(Sequencer.LOOP_CONTINUOUSLY);
            // The synthesizer is new, so the volume set earlier (at start-up) is applied again.
            setVolume(volume);
            sequencer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Every stack trace already sent, shared by all report tasks and guarded by its own lock.
     */
    private static final Set reportedTraces = new HashSet();
    private static String jingleName = null;
    private static byte[] jingleData = null;
    private static int jingleLength;
    private static boolean jinglePending;
    private static int jingleIndex;
    public static String currentJinglePath = null;
    private static int volume;
    public static int mouseX;
    public static int mouseY;

    private MusicPlayer() {
    }
}
