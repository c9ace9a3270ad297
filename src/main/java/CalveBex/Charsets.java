package CalveBex;

/**
 * Encodes text to be sent, as UTF-8.
 */
class Charsets {
    static byte[] encode(String text) {
        return Strings.toBytes(text);
    }
}
