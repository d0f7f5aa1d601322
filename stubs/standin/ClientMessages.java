/*
 * Stand-in: part of the stand-in game server (it computes nothing of the game's own). The client ->
 * server table of GameServer's protocol comment: how long each message is, and its fields by name
 * for the log.
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import render.Buffer;

/**
 * Reads a client message's payload by its framing and describes it as "opcode NAME field=value ...".
 * Field names follow the senders in the client tree.
 */
final class ClientMessages {
    static final int LOGIN = 100;
    static final int LOGOUT = 104;
    static final int COMMAND = 102;

    private static final int VAR_BYTE = -1;
    private static final int VAR_SHORT = -2;
    private static final int TOGGLES = -3;
    private static final int FLAG_OR_INT = -4;

    /** Reads the fields of one payload into a Fields line. */
    private interface Layout {
        void read(Fields f);
    }

    private record Entry(String name, int size, Layout layout) {
    }

    private static final Map<Integer, Entry> TABLE = new HashMap<>();

    static {
        add(30, "BANK_PLACEHOLDERS", VAR_SHORT, f -> {
            f.u8("header1");
            f.u8("header2");
            while (f.more()) {
                f.u8("tab");
                f.u16("slot");
                f.u16("itemId");
            }
        });
        add(31, "GEAR_PRESET_CLICK", 2, f -> f.u16("componentId"));
        add(74, "REMOVE_IGNORE", 8, f -> f.i64("id"));
        add(126, "PRIVATE_MESSAGE", VAR_SHORT, f -> {
            f.i64("recipientId+1");
            f.i32("recipientFlags+1");
            f.hex("codedText");
        });
        add(133, "ADD_IGNORE", VAR_BYTE, ClientMessages::listEdit);
        add(143, "BANK_SWAP", 5, f -> {
            f.u8("mode");
            f.u8("targetTab");
            f.u8("tab");
            f.u16("slot");
        });
        add(170, "SEARCH", VAR_SHORT, f -> {
            switch (f.u8("sub")) {
                case 0 -> f.str("player");
                case 4 -> {
                    f.str("input");
                    while (f.more()) {
                        f.u16("npcId");
                    }
                }
                case 5 -> {
                    f.str("npcName");
                    f.u16("npcId");
                }
                default -> {
                }
            }
        });
        add(171, "ITEM_OFFERS", 2, f -> f.u16("itemId"));
        add(172, "OFFER_ACTION", 11, f -> {
            f.u8("action");
            f.i64("offerId");
            f.u16("itemId");
        });
        add(173, "OFFER", 23, f -> {
            f.u8("code");
            f.i64("key");
            f.u16("itemId");
            f.i64("price");
            f.i32("amount");
        });
        add(105, "DROPDOWN", 5, f -> {
            f.i32("widgetId");
            f.u8("option");
        });
        add(106, "TAKE", 6, f -> {
            f.u16("x");
            f.u16("y");
            f.u16("itemId");
        });
        add(107, "ITEM_OPTION", 7, f -> {
            f.u16("widgetId");
            f.u16("slot");
            f.u16("itemId");
            f.u8("option");
        });
        add(108, "SCENE_OPTION", 8, f -> {
            f.u8("kind");
            f.u16("id");
            f.u16("x");
            f.u16("y");
            f.u8("option");
        });
        add(182, "SPIN_DONE", 0, f -> {
        });
        add(185, "FLAG", FLAG_OR_INT, f -> {
            if (f.remaining() == 4) {
                f.i32("id");
            } else {
                f.u16("id");
            }
        });
        add(188, "ADD_FRIEND", VAR_BYTE, ClientMessages::listEdit);
        add(190, "TOGGLE_OPTIONS", TOGGLES, f -> {
            f.u8("k");
            f.i32("dialogId");
            while (f.more()) {
                f.u8("flag");
            }
        });
        add(215, "REMOVE_FRIEND", 8, f -> f.i64("id"));
        add(250, "CLAN_ACTION", VAR_BYTE, f -> {
            f.u8("sub");
            f.u8("value");
            f.i64("id");
        });
        add(LOGIN, "LOGIN", VAR_SHORT, f -> {
            f.str("version");
            f.str("hardwareId");
            f.str("username");
            f.hidden("password");
        });
        add(101, "PUBLIC_CHAT", VAR_BYTE, f -> f.str("text"));
        add(102, "COMMAND", VAR_BYTE, f -> f.str("command"));
        add(103, "BUTTON", 4, f -> f.i32("widgetId"));
        add(LOGOUT, "LOGOUT", 0, f -> {
        });
    }

    private ClientMessages() {
    }

    private static void add(int opcode, String name, int size, Layout layout) {
        TABLE.put(opcode, new Entry(name, size, layout));
    }

    // 133 and 188: sub-type 1 is the name alone, 3 adds the key.
    private static void listEdit(Fields f) {
        int sub = f.u8("sub");
        f.str("name");
        if (sub == 3) {
            f.i64("id+1");
            f.i32("flags+1");
        }
    }

    /**
     * The payload after the opcode (and its size field). An opcode not in the table has no known
     * end, so it takes the bytes that have already arrived.
     */
    static byte[] readPayload(int opcode, DataInputStream in) throws IOException {
        Entry entry = TABLE.get(opcode);
        int size;
        byte[] head = new byte[0];
        if (entry == null) {
            size = in.available();
        } else if (entry.size == VAR_BYTE) {
            size = in.readUnsignedByte();
        } else if (entry.size == VAR_SHORT) {
            size = in.readUnsignedShort();
        } else if (entry.size == TOGGLES) {
            // The count byte says 2 + n, but the int and n flag bytes follow it: 4 + n bytes.
            int k = in.readUnsignedByte();
            head = new byte[]{(byte) k};
            size = 4 + k - 2;
        } else if (entry.size == FLAG_OR_INT) {
            // u16 7082/7083 from the slayer flag; a first u16 of 0 is the high half of the
            // guide's i32 7084.
            int first = in.readUnsignedShort();
            head = new byte[]{(byte) (first >> 8), (byte) first};
            size = first == 0 ? 2 : 0;
        } else {
            size = entry.size;
        }
        byte[] payload = new byte[head.length + Math.max(0, size)];
        System.arraycopy(head, 0, payload, 0, head.length);
        in.readFully(payload, head.length, payload.length - head.length);
        return payload;
    }

    static String describe(int opcode, byte[] payload) {
        Entry entry = TABLE.get(opcode);
        if (entry == null) {
            return opcode + " (not in the table) bytes that came with it: " + Fields.toHex(payload, 0);
        }
        Fields f = new Fields(payload);
        f.line.append(opcode).append(' ').append(entry.name);
        f.run(entry.layout);
        return f.line.toString();
    }

    /** The username of a login block, or null when the block does not read as one. */
    static String loginName(byte[] payload) {
        try {
            Buffer buffer = new Buffer(payload);
            buffer.readString();
            buffer.readString();
            return buffer.readString();
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
    }

    /** Reads typed fields from one payload and writes them as "name=value" onto a line. */
    private static final class Fields {
        final Buffer buffer;
        final StringBuilder line = new StringBuilder();

        Fields(byte[] payload) {
            buffer = new Buffer(payload);
        }

        // A payload shorter than its layout ends the line with the bytes left, as hex; a longer one
        // gets its extra bytes the same way.
        void run(Layout layout) {
            try {
                layout.read(this);
                if (more()) {
                    line.append(" extra=").append(toHex(buffer.payload, buffer.position));
                }
            } catch (ShortPayload e) {
                line.append(" short! left=").append(toHex(buffer.payload, e.at));
            }
        }

        boolean more() {
            return buffer.position < buffer.payload.length;
        }

        int remaining() {
            return buffer.payload.length - buffer.position;
        }

        private void need(int n) {
            if (remaining() < n) {
                throw new ShortPayload(buffer.position);
            }
        }

        int u8(String name) {
            need(1);
            return put(name, buffer.readUnsignedByte());
        }

        int u16(String name) {
            need(2);
            return put(name, buffer.readUnsignedShort());
        }

        int i32(String name) {
            need(4);
            return put(name, buffer.readInt());
        }

        void i64(String name) {
            need(8);
            line.append(' ').append(name).append('=').append(buffer.readLong());
        }

        void str(String name) {
            line.append(' ').append(name).append("=\"").append(readString()).append('"');
        }

        // The password is logged by its length only.
        void hidden(String name) {
            line.append(' ').append(name).append("=(").append(readString().length()).append(" chars)");
        }

        void hex(String name) {
            line.append(' ').append(name).append('=').append(toHex(buffer.payload, buffer.position));
            buffer.position = buffer.payload.length;
        }

        private String readString() {
            int at = buffer.position;
            for (int i = at; i < buffer.payload.length; i++) {
                if (buffer.payload[i] == 10) {
                    return buffer.readString();
                }
            }
            throw new ShortPayload(at);
        }

        private int put(String name, int value) {
            line.append(' ').append(name).append('=').append(value);
            return value;
        }

        static String toHex(byte[] bytes, int from) {
            StringBuilder hex = new StringBuilder();
            for (int i = from; i < bytes.length; i++) {
                hex.append(String.format("%02x", bytes[i] & 0xff));
            }
            return hex.length() == 0 ? "(none)" : hex.toString();
        }
    }

    /** A field that runs past the end of its payload. */
    private static final class ShortPayload extends RuntimeException {
        final int at;

        ShortPayload(int at) {
            super(null, null, false, false);
            this.at = at;
        }
    }
}
