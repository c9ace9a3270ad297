package CalveBex;

import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/**
 * Text to and from UTF-8 bytes, and splitting on a literal separator.
 */
class Strings {
    static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    static String fromBytes(byte[] data, int start, int length) {
        return new String(data, start, length, StandardCharsets.UTF_8);
    }

    static String toText(byte[] data) {
        return fromBytes(data, 0, data.length);
    }

    // The separator is plain text, not a pattern: "." splits an IPv4 address in four.
    static String[] split(String text, String separator) {
        return text.split(Pattern.quote(separator));
    }
}
