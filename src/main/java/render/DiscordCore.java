package render;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ByteChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import org.json.JSONObject;

/**
 * The pipe to the Discord desktop program: its local IPC socket discord-ipc-N (a named pipe on
 * Windows), carrying frames of an 8-byte little-endian header (opcode, then length) and UTF-8
 * JSON.
 */
final class DiscordCore {
    /** Overrides the folder searched for the socket; not used on Windows, where it is a pipe. */
    static final String FOLDER_PROPERTY = "discord_ipc_dir";

    private static final AtomicLong nonces = new AtomicLong();

    private final ByteChannel channel;
    private final Map<String, Consumer<JSONObject>> callbacks = new ConcurrentHashMap<>();

    /** A frame read from Discord. */
    record Frame(DiscordOpcode opcode, JSONObject data) {
    }

    private DiscordCore(ByteChannel channel) {
        this.channel = channel;
    }

    /**
     * Opens the first discord-ipc-0..9 that accepts: each running Discord takes the lowest free
     * N, and a file left by one that has quit refuses.
     */
    static DiscordCore open() throws IOException {
        boolean windows = System.getProperty("os.name", "").startsWith("Windows");
        String folder = windows ? "\\\\?\\pipe" : folder();
        for (int i = 0; i < 10; i++) {
            try {
                if (windows) {
                    return new DiscordCore(new RandomAccessFile(folder + "\\discord-ipc-" + i, "rw").getChannel());
                }
                return new DiscordCore(SocketChannel.open(UnixDomainSocketAddress.of(Path.of(folder, "discord-ipc-" + i))));
            } catch (IOException e) {
                // Nobody on this one: try the next.
            }
        }
        throw new IOException("Discord is not running: no discord-ipc-0..9 in " + folder);
    }

    // Discord makes its socket in the first of these folders that is set.
    private static String folder() {
        String folder = System.getProperty(FOLDER_PROPERTY);
        for (String variable : new String[] {"XDG_RUNTIME_DIR", "TMPDIR", "TMP", "TEMP"}) {
            if (folder == null) {
                folder = System.getenv(variable);
            }
        }
        return folder != null ? folder : "/tmp";
    }

    /**
     * Seeds the command nonces from the clock, once per run, so no two commands of a run share
     * one over any connection (Discord names the nonce in its reply).
     */
    static void init() {
        nonces.compareAndSet(0, System.currentTimeMillis());
    }

    /**
     * Writes one frame. A FRAME command is given a nonce, and the callback, if any, gets Discord's
     * reply to it. Unchecked on failure, since listeners send and declare no exceptions; the
     * error then ends DiscordClient.connect.
     */
    synchronized void send(DiscordOpcode opcode, JSONObject payload, Consumer<JSONObject> callback) {
        if (opcode == DiscordOpcode.FRAME) {
            String nonce = Long.toString(nonces.incrementAndGet());
            payload.put("nonce", nonce);
            if (callback != null) {
                callbacks.put(nonce, callback);
            }
        }
        byte[] json = payload.toString().getBytes(StandardCharsets.UTF_8);
        ByteBuffer frame = ByteBuffer.allocate(8 + json.length).order(ByteOrder.LITTLE_ENDIAN);
        frame.putInt(opcode.ordinal()).putInt(json.length).put(json).flip();
        try {
            while (frame.hasRemaining()) {
                channel.write(frame);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Reads the next frame, and hands a reply to the callback of its command. Null when Discord
     * has closed the pipe between frames.
     */
    Frame read() throws IOException {
        ByteBuffer header = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        if (!fill(header)) {
            return null;
        }
        int opcode = header.getInt(0);
        int length = header.getInt(4);
        if (opcode < 0 || opcode >= DiscordOpcode.values().length || length < 0) {
            throw new IOException("Bad Discord frame header: opcode " + opcode + ", length " + length);
        }
        ByteBuffer body = ByteBuffer.allocate(length);
        if (!fill(body)) {
            throw new EOFException("Discord closed the pipe inside a frame");
        }
        Frame frame = new Frame(DiscordOpcode.values()[opcode], new JSONObject(new String(body.array(), StandardCharsets.UTF_8)));
        Consumer<JSONObject> callback = callbacks.remove(frame.data().optString("nonce"));
        if (callback != null) {
            callback.accept(frame.data());
        }
        return frame;
    }

    // False at end of stream before any byte; a stream that ends part-way is an error.
    private boolean fill(ByteBuffer buffer) throws IOException {
        while (buffer.hasRemaining()) {
            if (channel.read(buffer) < 0) {
                if (buffer.position() == 0) {
                    return false;
                }
                throw new EOFException("Discord closed the pipe inside a frame");
            }
        }
        return true;
    }

    void close() throws IOException {
        channel.close();
    }
}
