package render;

import java.io.IOException;

import org.json.JSONObject;

/**
 * The presence's connection to the Discord desktop program: it handshakes with the application
 * id, waits for READY, hands it to the listener, then serves the pipe while the listener keeps
 * the client connected.
 */
final class DiscordClient {
    /** The system property naming the Discord application id; none is built in. */
    static final String CLIENT_ID_PROPERTY = "discord_client_id";

    Handler listener;
    DiscordCore core;
    private volatile boolean connected;

    /**
     * Returns at once, doing nothing, when no application id is set. Throws when Discord is not
     * running or refuses the handshake.
     */
    void connect() throws Exception {
        String clientId = System.getProperty(CLIENT_ID_PROPERTY, "");
        if (clientId.isEmpty()) {
            System.out.println("Discord presence is off: no application id (set -D" + CLIENT_ID_PROPERTY + "=<id>)");
            return;
        }
        core = DiscordCore.open();
        try {
            core.send(DiscordOpcode.HANDSHAKE, new JSONObject().put("v", 1).put("client_id", clientId), null);
            boolean ready = false;
            // The pipe is read on this thread only, and Discord drops the presence when it closes.
            while (!ready || connected) {
                DiscordCore.Frame frame = core.read();
                if (frame == null) {
                    System.out.println("Discord closed the presence connection");
                    return;
                }
                JSONObject data = frame.data();
                switch (frame.opcode()) {
                    case PING -> core.send(DiscordOpcode.PONG, data, null);
                    case CLOSE -> throw new IOException("Discord closed the connection: " + data.optString("message"));
                    case FRAME -> {
                        RpcEvent event = RpcEvent.fromName(data.optString("evt", null));
                        if (event == RpcEvent.READY && !ready) {
                            ready = true;
                            System.out.println("Discord presence: READY from the " + ApiBranch.fromUrl(String.valueOf(data.optQuery("/data/config/api_endpoint"))) + " Discord");
                            listener.handle(this);
                        } else if (event == RpcEvent.ERROR) {
                            System.out.println("Discord refused " + data.optString("cmd") + ": " + data.optQuery("/data/message"));
                        }
                    }
                    default -> {
                        // A PONG needs nothing.
                    }
                }
            }
        } finally {
            connected = false;
            core.close();
        }
    }

    /** A listener keeps the connection (and so the presence) by setting it connected on READY. */
    void setConnected(boolean connected) {
        this.connected = connected;
    }
}
