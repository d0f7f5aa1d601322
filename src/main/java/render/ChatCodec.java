package render;

import java.nio.charset.StandardCharsets;

/**
 * Chat text on the wire: its ISO-8859-1 bytes, with no terminator, since the message's size gives
 * its length.
 */
final class ChatCodec {

    static String decode(int length, Buffer buffer) {
        String text = new String(buffer.payload, buffer.position, length, StandardCharsets.ISO_8859_1);
        buffer.position += length;
        return format(text);
    }

    static void encode(String text, Buffer buffer) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(bytes, 0, buffer.payload, buffer.position, bytes.length);
        buffer.position += bytes.length;
    }

    // Sentence case: "hi. HOW are you?" gives "Hi. How are you?".
    static String format(String text) {
        char[] chars = StringUtil.toLowerCase(text).toCharArray();
        boolean start = true;
        for (int i = 0; i < chars.length; i++) {
            if (start && Character.isLetter(chars[i])) {
                chars[i] = Character.toUpperCase(chars[i]);
                start = false;
            } else if (chars[i] == '.' || chars[i] == '!' || chars[i] == '?') {
                start = true;
            }
        }
        return new String(chars);
    }
}
