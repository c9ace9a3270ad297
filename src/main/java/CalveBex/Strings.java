package CalveBex;

import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/**
 * Text to and from UTF-8 bytes, splitting on a literal separator, and small text helpers of the
 * request layer.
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

    // Never null, so callers can test length() at once.
    static String normalize(String text) {
        return text == null ? "" : text;
    }

    static String toHex(int value) {
        return Integer.toHexString(value);
    }
}
