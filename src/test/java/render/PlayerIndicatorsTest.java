/*
 * Registers one friend and one clan member through their packet handlers, then answers the
 * indicator menu's options through the dialog response handler. It checks the colour and colour
 * tag that each kind of player gets as options are switched on and off.
 */
package render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PlayerIndicatorsTest {
    /**
     * Kept so that tearDown can put back the widget array that the test replaces.
     */
    private final Widget[] widgets = Widget.widgets;

    @AfterEach
    void tearDown() {
        Widget.widgets = widgets;
    }

    private static LocModel player(long id) {
        LocModel player = new LocModel(0);
        player.nameKey = new ObjectFlags(id);
        return player;
    }

    private static void answer(int option, int value) {
        // Nine bytes hold exactly the type byte 5 and the two ints, and position is reset so the
        // handler reads from the start.
        Buffer in = new Buffer(new byte[9]);
        in.writeByte(5);
        in.writeInt(option);
        in.writeInt(value);
        in.position = 0;
        OptionDialog.handleDialogResponse(in);
    }

    @Test
    void namesTakeTheColourOfTheKindsChosenInTheMenu() {
        Widget.widgets = new Widget[65536];
        Widget.widgets[18143] = new Widget();
        Buffer in = new Buffer(new byte[64]);
        in.writeByte(1);
        in.writeLong(100);
        in.writeString("Friendly");
        // The handler is given the written length as its end, not the buffer's 64-byte capacity.
        int end = in.position;
        in.position = 0;
        FriendList.handlePacket(214, in, end);
        in = new Buffer(new byte[64]);
        in.writeByte(1);
        in.writeLong(200);
        in.writeString("Clansman");
        in.writeByte(0);
        end = in.position;
        in.position = 0;
        ClanChat.handlePacket(in, end);
        LocModel friend = player(100);
        LocModel clansman = player(200);
        LocModel stranger = player(300);

        // friends, clan members, players and the names over their heads all on
        PlayerIndicators.openMenu(new Buffer(new byte[16]), 5);
        for (int option = 1; option <= 4; option++) {
            answer(option, 1);
        }
        assertEquals("@gr9@", PlayerIndicators.colorTagFor(friend));
        assertEquals(0xAA00FF, PlayerIndicators.colorFor(clansman));
        assertEquals("@red@", PlayerIndicators.colorTagFor(stranger));

        // friends off: a friend is coloured as any other player
        answer(1, 0);
        assertEquals(0xFF0000, PlayerIndicators.colorFor(friend));
        // With option 4 off, colorFor gives -1 while colorTagFor still gives the player tag.
        answer(4, 0);
        assertEquals(-1, PlayerIndicators.colorFor(friend));
        assertEquals("@red@", PlayerIndicators.colorTagFor(friend));
    }
}
