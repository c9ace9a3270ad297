package CalveBex;

/**
 * Text helpers of the request layer; the byte conversions are those of Strings.
 */
class Strings2 {
    static byte[] toBytes(String text) {
        return Strings.toBytes(text);
    }

    static byte[] encode(String text) {
        return toBytes(text);
    }

    static String decode(byte[] data, int offset, int length) {
        return Strings.fromBytes(data, offset, length);
    }

    static String toText(byte[] data) {
        return Strings.toText(data);
    }

    // Never null, so callers can test length() at once.
    static String normalize(String text) {
        return text == null ? "" : text;
    }

    static String toHex(int value) {
        return Integer.toHexString(value);
    }
}
