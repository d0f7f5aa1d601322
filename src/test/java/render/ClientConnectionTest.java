/*
 * Runs a Client against a loopback ServerSocket on port 43598 and plays the server by hand.
 * readLogin parses the client's login message, then the test writes raw opcode, two-byte length
 * and payload bytes back. It polls the client's fields until they reflect the reply. The hosts
 * property is set once before all tests. The last test checks BufferedConnection on its own, using
 * an OutputStream that fails on every write.
 */
package render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ClientConnectionTest {

    @BeforeAll
    static void gameServerIsThisMachine() {
        // The tests' listeners bind only the loopback address, so this must be in place before any
        // test builds a Client and connects.
        System.setProperty("hosts", "localhost");
    }

    /**
     * Checks up to 300 times, 10 ms apart (about 3 seconds), and returns quietly on timeout, which
     * leaves the caller's assertion to report the failure.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
    }

    private static Client client(String username) {
        Client client = new Client(false, new ClientTest.Host());
        client.username = username;
        client.password = "secret";
        return client;
    }

    // Reads the login message and returns the username in it.
    private static String readLogin(Socket socket) throws Exception {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        // Layout: opcode 100 and a two-byte length, then newline-ended strings: the client
        // version, one string left unchecked, the username and the password.
        assertEquals(100, in.readUnsignedByte());
        byte[] payload = new byte[in.readUnsignedShort()];
        in.readFully(payload);
        Buffer login = new Buffer(payload);
        assertEquals(BuildInfo.clientVersion, login.readString());
        login.readString();
        String username = login.readString();
        assertEquals("secret", login.readString());
        return username;
    }

    @Test
    void loggedInTheClientReadsMessagesSplitAcrossReadsAndSkipsUnknownOnes() throws Exception {
        try (ServerSocket server = new ServerSocket(43598, 1, InetAddress.getLoopbackAddress())) {
            Client client = client("alice");
            client.initialize();
            // accept below picks up the connection that login opens; the listener's backlog of 1
            // holds it until then.
            client.login();
            try (Socket socket = server.accept()) {
                assertEquals("alice", readLogin(socket));
                OutputStream out = socket.getOutputStream();
                // Login reply 1 with a zero-length body; after it loginState rises above 0.
                out.write(new byte[] {1, 0, 0});
                // An unknown message, then a game message whose second half comes later.
                out.write(new byte[] {(byte) 200, 0, 2, 9, 9, 4, 0, 5, 0, 'H', 10});
                // Opcode 200 is skipped by its 2-byte length, then opcode 4 declares 5 bytes but
                // only 0, 'H' and a newline arrive so far.
                out.flush();
                await(() -> client.loginState > 0);
                // The pause gives the client time to mishandle the half-received message, so the
                // null check shows it waited for all 5 bytes.
                Thread.sleep(100);
                assertEquals(null, client.chatMessages[0]);
                out.write(new byte[] {'i', 10});
                out.flush();
                await(() -> client.chatMessages[0] != null);

                assertTrue(client.online);
                // The body read as a type byte 0, the name H, then the text i that arrived in the
                // second write.
                assertEquals("i", client.chatMessages[0]);
                assertEquals("H", client.chatNames[0]);
                assertEquals(0, client.chatTypes[0]);

                // A friend added by the server reaches the friends list's own reader.
                out.write(new byte[] {(byte) 214, 0, 13, 1, 0, 0, 0, 0, 0, 0, 0, 42, 'B', 'o', 'b', 10});
                // Length 13 is one byte 1, the 8-byte id 42, and Bob plus its newline.
                out.flush();
                await(() -> FriendList.isFriend(42L));
                assertTrue(FriendList.isFriend(42L));

                // The logout tab's button sends 104 and goes back to the title screen.
                Client.openTab(7);
                // With no interface in tab 7, the click at x 516 + 44 + 10 = 570, y 168 + 140 + 10
                // = 318 lands on the tab's own button.
                client.tabInterfaces[7] = -1;
                client.click(516 + 44 + 10, 168 + 140 + 10, false);
                DataInputStream in = new DataInputStream(socket.getInputStream());
                // Reads straight from the socket, so this blocks until opcode 104 has been
                // written.
                assertEquals(104, in.readUnsignedByte());
                assertEquals(0, client.loginState);
                assertFalse(client.online);
            }
        }
    }

    @Test
    void aRefusedLoginShowsTheServersReason() throws Exception {
        try (ServerSocket server = new ServerSocket(43598, 1, InetAddress.getLoopbackAddress())) {
            Client client = client("bob");
            client.login();
            try (Socket socket = server.accept()) {
                readLogin(socket);
                // Reply 2 with a 7-byte body: Banned and its newline, which becomes loginMessage.
                socket.getOutputStream().write(new byte[] {2, 0, 7, 'B', 'a', 'n', 'n', 'e', 'd', 10});
                await(() -> client.loginMessage.equals("Banned"));

                assertEquals("Banned", client.loginMessage);
                assertEquals(0, client.loginState);
            }
        }
    }

    @Test
    void anEmptyUsernameIsRefusedBeforeConnecting() throws Exception {
        try (ServerSocket server = new ServerSocket(43598, 1, InetAddress.getLoopbackAddress())) {
            // A 300 ms accept timeout turns "no connection came" into a SocketTimeoutException
            // instead of a hang.
            server.setSoTimeout(300);
            Client client = client("");
            client.login();

            assertEquals("Enter your username.", client.loginMessage);
            boolean connected = true;
            try {
                server.accept().close();
            } catch (SocketTimeoutException e) {
                connected = false;
            }
            assertFalse(connected);
        }
    }

    // A peer gone for good: the failed message is tried again at the next write, not at once, and
    // close still returns.
    @Test
    void aWriteToALostPeerIsTriedAgainOnlyAtTheNextWrite() throws Exception {
        AtomicInteger attempts = new AtomicInteger();
        OutputStream lost = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                attempts.incrementAndGet();
                throw new IOException("Broken pipe");
            }
        };
        BufferedConnection connection = new BufferedConnection(null, InputStream.nullInputStream(), lost);
        connection.write(1, new byte[] {104});
        await(() -> attempts.get() > 0);
        Thread.sleep(100);
        // One attempt only: the failed message is not retried in a loop on the writer's side.
        assertEquals(1, attempts.get());

        // The earlier failure surfaces at this next write call, which throws.
        assertThrows(IOException.class, () -> connection.write(1, new byte[] {101}));
        // After the throw, writes are taken again and the writer tries once more, making 2
        // attempts in all.
        connection.write(1, new byte[] {101});
        await(() -> attempts.get() > 1);
        Thread.sleep(100);
        assertEquals(2, attempts.get());
        // Must return although every write to the stream fails.
        connection.close();
    }
}
