/*
 * Drives the friends list, private messages and clan chat through server messages and clicks. Each
 * test runs on a Client with blank widgets and with FriendList and ClanChat reset. Incoming
 * messages go through handleMessage with an opcode, a payload Buffer and its length. Outgoing
 * messages are compared byte for byte with client.out, copied up to its position.
 */
package render;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class FriendsAndClanTest {

    private static Client loggedIn() {
        Fixtures.blankWidgets();
        Client client = new Client(false, new ClientTest.Host());
        client.loginState = 1;
        FriendList.reset();
        ClanChat.reset();
        return client;
    }

    private static void type(Client client, String keys) {
        for (char key : keys.toCharArray()) {
            client.typeKey(key);
        }
    }

    private static byte[] sent(Client client) {
        return Arrays.copyOf(client.out.payload, client.out.position);
    }

    @Test
    void fortyFriendsAreListedThisWorldFirstThenByNameAndAddingOneSendsItsName() {
        Client client = loggedIn();
        // World 2 is this world; friends on it must sort ahead of the rest.
        Client.currentWorld = 2;
        for (int i = 0; i < 40; i++) {
            // FRIEND_STATUS: id, name "F<39 - i>", flags 0, silent, world 1, 2 or 3.
            Buffer status = new Buffer(new byte[32]);
            status.writeLong(i);
            // The second character drops by one for each friend, so friends arrive in reverse name
            // order.
            status.writeString("F" + (char) ('A' + 39 - i));
            status.writeShort(0);
            status.writeByte(1);
            // Worlds cycle 1, 2, 3, so about a third of the friends are on this world.
            status.writeByte(1 + i % 3);
            int end = status.position;
            status.position = 0;
            client.handleMessage(50, status, end);
        }
        List<String> names = new ArrayList<>();
        for (int row = 0; row < FriendList.getCount(false); row++) {
            FriendEntry entry = FriendList.getEntry(false, row);
            // A leading 0 for this world and 1 otherwise lets one string sort check both rules:
            // this world first, then by name.
            names.add((entry.world == 2 ? "0" : "1") + entry.name);
        }
        List<String> sorted = new ArrayList<>(names);
        sorted.sort(null);
        assertEquals(sorted, names);
        assertEquals(40, names.size());

        Widget add = Widget.widgets[5066];
        add.actionType = 1;
        add.tooltip = "Add Friend";
        client.out.position = 0;
        Widget.menuAction(client, Widget.MENU_BUTTON, Client.FRIENDS_TAB, 5066);
        type(client, "Carl\n");
        // 188 and a size byte 6: a byte 1, Carl, and its newline.
        assertArrayEquals(new byte[] {(byte) 188, 6, 1, 'C', 'a', 'r', 'l', 10}, sent(client));
    }

    @Test
    void aPrivateMessageShowsWithItsSendersCrownAndAClickOnAFriendSendsOne() {
        Client client = loggedIn();
        Buffer status = Fixtures.message(0, 0, 0, 0, 0, 0, 0, 9, 'A', 'm', 'y', 10, 0, 0, 1, 2);
        client.handleMessage(50, status, status.payload.length);
        // PRIVATE_MESSAGE from Amy, a moderator (rights 1).
        Buffer message = Fixtures.message(0, 0, 0, 0, 0, 0, 0, 9, 0, 0, 'A', 'm', 'y', 10, 1, 'h', 'i');
        client.handleMessage(196, message, message.payload.length);
        // Rights 1 shows as the @cr1@ prefix on the name, and the message is stored with chat type
        // 7.
        assertEquals("@cr1@Amy", client.chatNames[0]);
        assertEquals(7, client.chatTypes[0]);

        client.tabInterfaces[Client.sideTab] = Client.FRIENDS_TAB;
        // Clicks at (557, 230), on the first friend row of the friends tab at (516, 168).
        client.click(516 + 31 + 10, 168 + 37 + 20 + 5, false);
        type(client, "yo\n");
        // 126 with a two-byte size 14: an 8-byte id, a 4-byte int and the 2 text bytes, with no
        // newline.
        assertArrayEquals(new byte[] {126, 0, 14, 0, 0, 0, 0, 0, 0, 0, 10, 0, 0, 0, 1, 'y', 'o'}, sent(client));
    }

    @Test
    void theClansMembersFillTheListAndAMembersKickOptionSendsIt() {
        Client client = loggedIn();
        // The member list's first row: name, rank icon and the row's options.
        Widget.widgets[18143].childIds = new int[] {37852, 37853, 37854};
        // CLAN_CHAT 1: members 42 "Tester" (rank 7) and 50 "Bob" (rank 0).
        Buffer members = Fixtures.message(1, 0, 0, 0, 0, 0, 0, 0, 42, 'T', 'e', 's', 't', 'e', 'r', 10, 7, 0, 0, 0, 0, 0, 0, 0, 50, 'B', 'o', 'b', 10, 0);
        client.handleMessage(51, members, members.payload.length);
        // The first row shows Bob, although Tester came first in the message.
        assertEquals("Bob", Widget.widgets[37852].text);

        // The second option (MENU_OPTION + 1) on 37854, the options widget of the first row.
        client.menuAction[0] = Widget.MENU_OPTION + 1;
        client.menuParam2[0] = 37854;
        client.doMenuAction(0);
        // 250 with size 10: bytes 0 and 1, then Bob's id 50 as 8 bytes.
        assertArrayEquals(new byte[] {(byte) 250, 10, 0, 1, 0, 0, 0, 0, 0, 0, 0, 50}, sent(client));
    }
}
