/*
 * Stand-in: the Discord desktop program, as the client's rich presence sees it. It listens on the
 * local IPC socket discord-ipc-N (the lowest N free) in the folder the client searches, accepts
 * any application id in the handshake, answers READY, replies to each command and prints every
 * frame it receives, so the presence the client sends can be seen. Unix domain sockets only (on
 * Windows the real program uses a named pipe).
 *
 *     java -cp <classpath> standin.DiscordServer [folder]
 *
 * The folder defaults to the one the client searches: -Ddiscord_ipc_dir, else $XDG_RUNTIME_DIR,
 * $TMPDIR, $TMP, $TEMP, /tmp. Start the client with -Ddiscord_client_id=<application id>; any
 * text passes here.
 */
package standin;

import java.io.Closeable;
import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

/**
 * Frames are an 8-byte little-endian header (opcode, length) and UTF-8 JSON; opcodes 0 HANDSHAKE,
 * 1 FRAME, 2 CLOSE, 3 PING, 4 PONG.
 */
public final class DiscordServer implements Closeable {
    private static final String[] OPCODES = {"HANDSHAKE", "FRAME", "CLOSE", "PING", "PONG"};

    /** The JSON of every frame received, handshakes included, in arrival order. */
    public final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();
    private final ServerSocketChannel server;
    private final Path socket;
    private final Thread acceptor;
    private final Set<SocketChannel> connections = ConcurrentHashMap.newKeySet();

    private DiscordServer(ServerSocketChannel server, Path socket) {
        this.server = server;
        this.socket = socket;
        this.acceptor = new Thread(this::accept, "Discord stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static void main(String[] args) throws Exception {
        DiscordServer server = start(Path.of(args.length > 0 ? args[0] : folder()));
        Runtime.getRuntime().addShutdownHook(new Thread(server::close));
        System.out.println("Discord stand-in on " + server.socket);
        server.acceptor.join();
    }

    // The client's search order.
    private static String folder() {
        String folder = System.getProperty("discord_ipc_dir");
        for (String variable : new String[] {"XDG_RUNTIME_DIR", "TMPDIR", "TMP", "TEMP"}) {
            if (folder == null) {
                folder = System.getenv(variable);
            }
        }
        return folder != null ? folder : "/tmp";
    }

    /** Listens on the lowest discord-ipc-N that has no file in the folder, as Discord does. */
    public static DiscordServer start(Path folder) throws IOException {
        for (int i = 0; i < 10; i++) {
            Path socket = folder.resolve("discord-ipc-" + i);
            if (!Files.exists(socket)) {
                ServerSocketChannel server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
                server.bind(UnixDomainSocketAddress.of(socket));
                return new DiscordServer(server, socket);
            }
        }
        throw new IOException("discord-ipc-0..9 are all taken in " + folder);
    }

    private void accept() {
        try {
            while (true) {
                SocketChannel channel = server.accept();
                connections.add(channel);
                Thread connection = new Thread(() -> serve(channel), "Discord stand-in connection");
                connection.setDaemon(true);
                connection.start();
            }
        } catch (IOException e) {
            // Closed.
        }
    }

    private void serve(SocketChannel channel) {
        try (channel) {
            while (true) {
                ByteBuffer header = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
                if (!fill(channel, header)) {
                    System.out.println("Discord stand-in: the client closed the connection");
                    return;
                }
                int opcode = header.getInt(0);
                ByteBuffer body = ByteBuffer.allocate(header.getInt(4));
                if (opcode < 0 || opcode >= OPCODES.length || !fill(channel, body)) {
                    System.out.println("Discord stand-in: bad frame, opcode " + opcode);
                    return;
                }
                JSONObject payload = new JSONObject(new String(body.array(), StandardCharsets.UTF_8));
                System.out.println("Discord stand-in got " + OPCODES[opcode] + " " + payload);
                received.add(payload);
                switch (opcode) {
                    case 0 -> {
                        if (payload.optInt("v") != 1 || payload.optString("client_id").isEmpty()) {
                            send(channel, 2, new JSONObject().put("code", 4000).put("message", "Invalid Client ID"));
                            return;
                        }
                        JSONObject config = new JSONObject().put("cdn_host", "cdn.discordapp.com").put("api_endpoint", "//discordapp.com/api").put("environment", "production");
                        JSONObject user = new JSONObject().put("id", "0").put("username", "stand-in").put("discriminator", "0");
                        send(channel, 1, new JSONObject().put("cmd", "DISPATCH").put("evt", "READY").put("nonce", JSONObject.NULL)
                                .put("data", new JSONObject().put("v", 1).put("config", config).put("user", user)));
                    }
                    // A command's reply names it and its nonce; SET_ACTIVITY's carries the activity.
                    case 1 -> send(channel, 1, new JSONObject().put("cmd", payload.optString("cmd")).put("evt", JSONObject.NULL).put("nonce", payload.opt("nonce"))
                            .put("data", payload.optJSONObject("args", new JSONObject()).optJSONObject("activity", new JSONObject())));
                    case 2 -> {
                        return;
                    }
                    case 3 -> send(channel, 4, payload);
                    default -> {
                        // A PONG needs nothing.
                    }
                }
            }
        } catch (IOException e) {
            if (server.isOpen()) {
                System.out.println("Discord stand-in: connection lost: " + e);
            }
        } finally {
            connections.remove(channel);
        }
    }

    private static void send(SocketChannel channel, int opcode, JSONObject payload) throws IOException {
        byte[] json = payload.toString().getBytes(StandardCharsets.UTF_8);
        ByteBuffer frame = ByteBuffer.allocate(8 + json.length).order(ByteOrder.LITTLE_ENDIAN);
        frame.putInt(opcode).putInt(json.length).put(json).flip();
        while (frame.hasRemaining()) {
            channel.write(frame);
        }
    }

    // False at end of stream before the first byte.
    private static boolean fill(SocketChannel channel, ByteBuffer buffer) throws IOException {
        while (buffer.hasRemaining()) {
            if (channel.read(buffer) < 0) {
                if (buffer.position() == 0) {
                    return false;
                }
                throw new IOException("stream ended inside a frame");
            }
        }
        return true;
    }

    /** Stops listening, closes the connections (the client then sees Discord quit) and removes the socket file. */
    @Override
    public void close() {
        try {
            server.close();
            for (SocketChannel channel : connections) {
                channel.close();
            }
            Files.deleteIfExists(socket);
        } catch (IOException e) {
            System.out.println("Discord stand-in: " + e);
        }
    }
}
