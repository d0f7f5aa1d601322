/*
 * Checks the handshake and activity that the presence thread sends over a local socket. The folder
 * property points the client at a temporary folder where DiscordServer.start listens. The server
 * queues each message it receives as JSON, and the test polls that queue in order. The client id
 * property supplies the id echoed in the handshake. Both properties are cleared in finally so they
 * do not leak into other tests.
 */
package render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.DiscordServer;

class DiscordPresenceTest {

    @Test
    void startUpSendsThePresenceToDiscordAfterItsReady(@TempDir Path folder) throws Exception {
        System.setProperty(DiscordCore.FOLDER_PROPERTY, folder.toString());
        System.setProperty(DiscordClient.CLIENT_ID_PROPERTY, "1234");
        try (DiscordServer discord = DiscordServer.start(folder)) {
            // Epoch seconds taken before the thread starts, the lower bound for the activity's
            // start timestamp.
            long before = System.currentTimeMillis() / 1000;
            // The thread DiscordLauncher.start runs, started here since start runs once per JVM
            // and the client's start-up in other tests may have used it.
            new DiscordThread().start();

            // Each poll waits at most five seconds, so a message that never comes yields null and
            // fails assertNotNull instead of hanging.
            JSONObject handshake = discord.received.poll(5, TimeUnit.SECONDS);
            assertNotNull(handshake);
            assertEquals(1, handshake.getInt("v"));
            assertEquals("1234", handshake.getString("client_id"));

            // Sent only once the stand-in has answered READY.
            JSONObject command = discord.received.poll(5, TimeUnit.SECONDS);
            assertNotNull(command);
            assertEquals("SET_ACTIVITY", command.getString("cmd"));
            // The pid sent is this JVM's own process id.
            assertEquals(ProcessHandle.current().pid(), command.getJSONObject("args").getLong("pid"));
            JSONObject activity = command.getJSONObject("args").getJSONObject("activity");
            assertEquals("Playing Stonereach", activity.getString("details"));
            assertEquals("The #1 RSPS", activity.getString("state"));
            long start = activity.getJSONObject("timestamps").getLong("start");
            // Both bounds are in whole seconds, so a start given in milliseconds would fail the
            // upper check.
            assertTrue(start >= before && start <= System.currentTimeMillis() / 1000, "start in epoch seconds");
            JSONObject assets = activity.getJSONObject("assets");
            assertEquals("logo", assets.getString("large_image"));
            assertEquals("Stonereach", assets.getString("large_text"));
            assertEquals("ptb-small", assets.getString("small_image"));
            assertEquals("Playing Stonereach", assets.getString("small_text"));
            assertEquals("MTKcQKR4WLSmPYQ8PIScMOL1", activity.getJSONObject("secrets").getString("spectate"));
        } finally {
            System.clearProperty(DiscordCore.FOLDER_PROPERTY);
            System.clearProperty(DiscordClient.CLIENT_ID_PROPERTY);
        }
    }
}
