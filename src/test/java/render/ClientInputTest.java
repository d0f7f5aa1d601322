/*
 * Feeds keystrokes and clicks to a Client with loginState 1 and checks what came out. The tests
 * look at bytes left in client.out, calls recorded by the test Host, chat lines, the open side tab
 * and the screen mode. Typed lines run when a newline is typed. Depending on the line, it is sent
 * to the server, passed to the host or handled inside the client. Tests that change static Client
 * layout or settings put them back in finally blocks, because the other tests click at fixed-mode
 * coordinates.
 */
package render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class ClientInputTest {

    private static Client loggedIn(ClientTest.Host host) {
        Client client = new Client(false, host);
        client.loginState = 1;
        client.username = "alice";
        return client;
    }

    private static void type(Client client, String keys) {
        for (char key : keys.toCharArray()) {
            client.typeKey(key);
        }
    }

    private static Buffer sent(Client client) {
        // Copies only the bytes written so far, so a reader that ends exactly at payload.length
        // shows nothing else was sent.
        return new Buffer(java.util.Arrays.copyOf(client.out.payload, client.out.position));
    }

    @Test
    void typedLinesGoToTheServerTheHostOrTheChatBox() {
        ClientTest.Host host = new ClientTest.Host();
        Client client = loggedIn(host);
        // Six lines typed in one go: plain chat, a server command, a host command in mixed case
        // and three calculations.
        type(client, "hello\n::yell hi\n::Resizable\n::calc ((1-5)*(300*4))+1\n::calc 2*(3-5)\n::calc 10+(2-5)\n");

        Buffer out = sent(client);
        assertEquals(101, out.readOpcode());
        // The size byte counts the string with its newline: "hello" is 5 + 1 = 6, and "yell hi" is
        // 7 + 1 = 8.
        assertEquals(6, out.readUnsignedByte());
        assertEquals("hello", out.readString());
        assertEquals(102, out.readOpcode());
        assertEquals(8, out.readUnsignedByte());
        assertEquals("yell hi", out.readString());
        // Nothing follows: ::Resizable and the three ::calc lines add no outgoing bytes.
        assertEquals(out.payload.length, out.position);
        // The host receives the command in lower case.
        assertEquals(List.of("::resizable"), host.calls);
        // The newest chat line sits at index 0, so the first calculation is at 2: (1-5)*(300*4)+1
        // = -4*1200+1 = -4799.
        assertEquals("Calculation result is: <col=255>-4799</col>", client.chatMessages[2]);
        // A negative inner result on the right of an operator is its sign.
        assertEquals("Calculation result is: <col=255>-4</col>", client.chatMessages[1]);
        // 10+(2-5) = 10 + (-3) = 7.
        assertEquals("Calculation result is: <col=255>7</col>", client.chatMessages[0]);
    }

    @Test
    void anInputDialogHandsItsValueToItsActionAndEscapeCancelsIt() {
        Fixtures.blankWidgets();
        // The bank's item grid is 8 columns wide.
        Widget.widgets[5382].width = 8;
        Widget.widgets[5383].text = "Bank";
        Client client = loggedIn(new ClientTest.Host());
        BankTabs.openSearch(client);
        // (char) 27 is Escape: it closes the dialog without acting on the partly typed zz.
        type(client, "zz" + (char) 27);
        assertEquals(0, client.inputState);

        BankTabs.openSearch(client);
        type(client, "logs\n");
        assertEquals(0, client.inputState);
        assertTrue(Widget.widgets[5383].text.contains("logs"), Widget.widgets[5383].text);
        // The search stays inside the client: nothing was written to the server.
        assertEquals(0, client.out.position);
    }

    @Test
    void theItemCommandSendsTheSpawnOfANamedItemOrPrintsWhyNot(@org.junit.jupiter.api.io.TempDir java.io.File dir) throws Exception {
        ItemDefinition.loadDefinitions(Fixtures.archive(dir, 2));
        Client client = loggedIn(new ClientTest.Host());
        type(client, "::item logs 5\n::item unobtainium\n");

        Buffer out = sent(client);
        assertEquals(102, out.readOpcode());
        out.readUnsignedByte();
        // The name logs resolves to item id 3 from the loaded definitions and goes out as a server
        // command with the amount 5.
        assertEquals("item 3 5", out.readString());
        // The unmatched name sends nothing and prints a chat line instead.
        assertEquals(out.payload.length, out.position);
        assertTrue(client.chatMessages[0].startsWith("No items matched"), client.chatMessages[0]);
    }

    @Test
    void aClickOnASideTabButtonOpensThatTab() {
        Client client = loggedIn(new ClientTest.Host());
        Client.openTab(0);
        // Cleared first so the assertion below shows that the click set it.
        Client.sidebarRedraw = false;
        // Tab 3 is the fourth button along the top of the tab area, which starts at (516, 168).
        client.click(516 + 3 + 3 * 35 + 10, 168 + 10, false);
        assertEquals(3, Client.sideTab);
        assertTrue(Client.sidebarRedraw);
        // Tab 10 is the fourth along the bottom.
        client.click(516 + 3 + 3 * 35 + 10, 168 + 335 - 10, false);
        assertEquals(10, Client.sideTab);
    }

    @Test
    void aLargerWindowMakesTheLayoutResizableAndMovesTheSideTabs() {
        ClientTest.Host host = new ClientTest.Host();
        Client client = loggedIn(host);
        try {
            // 1000x700 differs from the fixed 765x503 size; the test expects the resizable layout
            // and a request to the host to size the window to match.
            client.clientSize = new java.awt.Dimension(1000, 700);
            client.followWindowSize();
            assertEquals(ScreenMode.RESIZABLE, Client.screenMode);
            assertEquals(List.of("size 1000x700"), host.calls);
            // The tab area now stands in the window's bottom-right corner, 249 by 335.
            client.click(1000 - 249 + 3 + 2 * 35 + 10, 700 - 335 + 10, false);
            assertEquals(2, Client.sideTab);

            client.clientSize = new java.awt.Dimension(765, 503);
            client.followWindowSize();
            assertEquals(ScreenMode.FIXED, Client.screenMode);
            assertEquals(765, Client.clientWidth);
        } finally {
            // Restored even if an assertion fails, since these statics are shared by every test.
            Client.screenMode = ScreenMode.FIXED;
            Client.clientWidth = 765;
            Client.clientHeight = 503;
        }
    }

    @Test
    void withKeyRemappingOnDigitsOpenTheirTabsUntilEnterOpensTheChatLineAndSendingItClosesIt() {
        Fixtures.blankWidgets();
        Client client = loggedIn(new ClientTest.Host());
        // The server's answer to the remapping dialog (5): option 1 on.
        HotkeyManager.sendKeyRemappingSettings(client.out, 5);
        client.handleMessage(61, Fixtures.message(5, 0, 0, 0, 1, 0, 0, 0, 1), 9);
        // Emptied so that sent() below shows only the chat line.
        client.out.position = 0;
        try {
            // '3' is F3, which opens side tab 5.
            type(client, "3");
            assertEquals(5, Client.sideTab);
            // The digit opened a tab instead of being typed into the input.
            assertEquals("", client.inputText);
            // Enter opens the chat line, hi is typed, and the second Enter sends it as opcode 101
            // and closes the line.
            type(client, "\nhi\n");
            assertEquals(101, sent(client).readOpcode());
            type(client, "4");
            // With the chat line closed, digits act as tab keys again.
            assertEquals("", client.inputText);
        } finally {
            // The same message with its last byte 0 turns option 1 back off for later tests.
            client.handleMessage(61, Fixtures.message(5, 0, 0, 0, 1, 0, 0, 0, 0), 9);
        }
    }
}
