/*
 * Stand-in: part of the stand-in game server (it computes nothing of the game's own). Turns one
 * console or script line, "<opcode or name> byte:N short:N int:N long:N string:TEXT hex:0A0B ...",
 * into a framed server -> client message: u8 opcode, u16 size, payload.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import render.Buffer;

/** Parses message lines; the names are those of GameServer's server -> client table. */
final class MessageLine {
    static final Map<String, Integer> NAMES = new LinkedHashMap<>();

    static {
        String[] names = {"LOGIN_OK", "LOGIN_REFUSED", "LOGOUT", "GAME_MESSAGE", "SET_VARP", "SET_TEXT", "OPEN_INTERFACE",
                "SET_TAB_INTERFACE", "OPEN_TAB", "POSITION", "APPEARANCE", "PLAYERS", "NPCS", "SKILL", "BONUS"};
        for (int i = 0; i < names.length; i++) {
            NAMES.put(names[i], i + 1);
        }
        NAMES.put("FRIEND_STATUS", 50);
        NAMES.put("PRIVATE_MESSAGE", 196);
        NAMES.put("FRIEND_LIST_EDIT", 214);
        String[] handlers = {"CLAN_CHAT", "BROADCAST", "BANK", "TRADE_POST", "GEAR_PRESETS", "SCREEN_FADE", "SPECIAL_BAR", "TIMER",
                "TELEPORT_MENU", "TELEPORT_NAMES", "TOGGLE_ANSWER", "OPTION_DIALOG", "NPC_HEALTH", "DROP_TABLE", "JINGLE", "SPIN", "GAME_MODE", "BARROWS", "ITEMS", "GROUND_ITEM", "SET_VALUE", "SPECIAL_ENERGY", "CHAT_DIALOG"};
        for (int i = 0; i < handlers.length; i++) {
            NAMES.put(handlers[i], 51 + i);
        }
    }

    private MessageLine() {
    }

    static boolean isBlank(String line) {
        String trimmed = line.trim();
        return trimmed.isEmpty() || trimmed.startsWith("#");
    }

    /** The framed message, or IllegalArgumentException saying what is wrong with the line. */
    static byte[] parse(String line) {
        List<String> tokens = tokenize(line.trim());
        int opcode = opcode(tokens.get(0));
        Buffer buffer = new Buffer(new byte[3 + 65535]);
        buffer.writeOpcode(opcode);
        buffer.writeShort(0);
        try {
            for (String token : tokens.subList(1, tokens.size())) {
                writeField(buffer, token);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new IllegalArgumentException("payload over 65535 bytes");
        }
        buffer.writeSizeShort(buffer.position - 3);
        byte[] message = new byte[buffer.position];
        System.arraycopy(buffer.payload, 0, message, 0, message.length);
        return message;
    }

    /** "NAME (opcode) size n: hex" for the log. */
    static String describe(byte[] message) {
        int opcode = message[0] & 0xff;
        String name = NAMES.entrySet().stream().filter(e -> e.getValue() == opcode).map(Map.Entry::getKey).findFirst().orElse("");
        StringBuilder hex = new StringBuilder();
        for (int i = 3; i < message.length; i++) {
            hex.append(String.format("%02x", message[i] & 0xff));
        }
        return (name + " " + opcode).trim() + " size " + (message.length - 3) + (hex.length() > 0 ? ": " + hex : "");
    }

    private static int opcode(String token) {
        Integer named = NAMES.get(token.toUpperCase(Locale.ROOT));
        if (named != null) {
            return named;
        }
        try {
            int opcode = Integer.parseInt(token);
            if (opcode >= 0 && opcode <= 255) {
                return opcode;
            }
        } catch (NumberFormatException e) {
            // Reported below.
        }
        throw new IllegalArgumentException("not an opcode: " + token);
    }

    private static void writeField(Buffer buffer, String token) {
        int colon = token.indexOf(':');
        if (colon < 0) {
            throw new IllegalArgumentException("field without a type: " + token);
        }
        String type = token.substring(0, colon).toLowerCase(Locale.ROOT);
        String value = token.substring(colon + 1);
        switch (type) {
            case "byte" -> buffer.writeByte((int) number(value, -0x80L, 0xffL));
            case "short" -> buffer.writeShort((int) number(value, -0x8000L, 0xffffL));
            case "int" -> buffer.writeInt((int) number(value, Integer.MIN_VALUE, 0xffffffffL));
            case "long" -> buffer.writeLong(number(value, Long.MIN_VALUE, Long.MAX_VALUE));
            case "string" -> buffer.writeString(value);
            case "hex" -> {
                if (value.length() % 2 != 0 || !value.matches("[0-9a-fA-F]*")) {
                    throw new IllegalArgumentException("hex needs pairs of hex digits: " + value);
                }
                for (int i = 0; i < value.length(); i += 2) {
                    buffer.writeByte(Integer.parseInt(value.substring(i, i + 2), 16));
                }
            }
            default -> throw new IllegalArgumentException("unknown field type: " + type);
        }
    }

    private static long number(String text, long min, long max) {
        long value;
        try {
            value = Long.decode(text);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a number: " + text);
        }
        if (value < min || value > max) {
            throw new IllegalArgumentException(text + " is out of range");
        }
        return value;
    }

    // Splits on spaces outside double quotes; quotes are dropped, and \" and \\ inside them stand
    // for " and \.
    private static List<String> tokenize(String line) {
        List<String> tokens = new ArrayList<>();
        StringBuilder token = new StringBuilder();
        boolean quoted = false;
        boolean any = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (quoted && c == '\\' && i + 1 < line.length()) {
                token.append(line.charAt(++i));
            } else if (c == '"') {
                quoted = !quoted;
                any = true;
            } else if (!quoted && Character.isWhitespace(c)) {
                if (any) {
                    tokens.add(token.toString());
                    token.setLength(0);
                    any = false;
                }
            } else {
                token.append(c);
                any = true;
            }
        }
        if (quoted) {
            throw new IllegalArgumentException("unclosed quote");
        }
        if (any) {
            tokens.add(token.toString());
        }
        if (tokens.isEmpty()) {
            throw new IllegalArgumentException("empty line");
        }
        return tokens;
    }
}
