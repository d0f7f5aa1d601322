package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

import render.Buffer;
import render.BuildInfo;

// The stand-in game server against a plain loopback socket, its console driven through a pipe.
class GameServerTest {

    // Collects the server's log so a test can wait for a console line to have been taken.
    static final class Log extends OutputStream {
        private final StringBuffer text = new StringBuffer();

        @Override
        public void write(int b) {
            text.append((char) b);
        }

        void await(String fragment) throws InterruptedException {
            for (int i = 0; i < 500 && text.indexOf(fragment) < 0; i++) {
                Thread.sleep(10);
            }
            assertTrue(text.indexOf(fragment) >= 0, "log has \"" + fragment + "\":\n" + text);
        }
    }

    private static void type(PipedOutputStream console, String line) throws IOException {
        console.write((line + "\n").getBytes(StandardCharsets.ISO_8859_1));
        console.flush();
    }

    // The login block as the protocol comment gives it: opcode 100, u16 size, four strings.
    private static byte[] login(String username) {
        Buffer buffer = new Buffer(new byte[256]);
        buffer.writeOpcode(100);
        buffer.writeShort(0);
        int start = buffer.position;
        buffer.writeString(BuildInfo.clientVersion);
        buffer.writeString("00-11-22-33-44-55");
        buffer.writeString(username);
        buffer.writeString("secret");
        buffer.writeSizeShort(buffer.position - start);
        byte[] bytes = new byte[buffer.position];
        System.arraycopy(buffer.payload, 0, bytes, 0, bytes.length);
        return bytes;
    }

    private static Buffer readMessage(DataInputStream in, int opcode) throws IOException {
        assertEquals(opcode, in.readUnsignedByte());
        byte[] payload = new byte[in.readUnsignedShort()];
        in.readFully(payload);
        return new Buffer(payload);
    }

    @Test
    void loggedInClientGetsTypedMessageAndItsOwnMessagesAreLogged() throws Exception {
        Log log = new Log();
        try (PipedOutputStream console = new PipedOutputStream();
             GameServer server = new GameServer(0, new PipedInputStream(console), new PrintStream(log, true), List.of());
             Socket socket = new Socket(InetAddress.getLoopbackAddress(), server.port())) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            socket.getOutputStream().write(login("alice"));
            assertEquals(2, readMessage(in, 1).readUnsignedByte());

            type(console, "GAME_MESSAGE byte:0 string:\"\" string:\"Welcome to the stand-in.\"");
            Buffer message = readMessage(in, 4);
            assertEquals(0, message.readUnsignedByte());
            assertEquals("", message.readString());
            assertEquals("Welcome to the stand-in.", message.readString());

            // A fixed-size sender (171) followed by a var-byte one (250) in one write: the table
            // must find where the first ends.
            socket.getOutputStream().write(new byte[]{(byte) 171, 0x10, 0x37, (byte) 250, 10, 1, 2, 0, 0, 0, 0, 0, 0, 0, 9});
            log.await("<- 171 ITEM_OFFERS itemId=4151");
            log.await("<- 250 CLAN_ACTION sub=1 value=2 id=9");
        }
    }

    @Test
    void refusedLoginGetsTheReason() throws Exception {
        Log log = new Log();
        try (PipedOutputStream console = new PipedOutputStream();
             GameServer server = new GameServer(0, new PipedInputStream(console), new PrintStream(log, true), List.of());
             Socket socket = new Socket(InetAddress.getLoopbackAddress(), server.port())) {
            type(console, "refuse Bob Your account has been disabled.");
            log.await("refusing logins of Bob");
            DataInputStream in = new DataInputStream(socket.getInputStream());
            socket.getOutputStream().write(login("bob"));
            assertEquals("Your account has been disabled.", readMessage(in, 2).readString());
            assertEquals(-1, in.read());
        }
    }
}
