package CalveBex;

/**
 * Bytes of ASN.1 string values to text; the same conversions as Strings.
 */
class StringDecoder {
    static String decodeRange(byte[] data, int start, int length) {
        return Strings.fromBytes(data, start, length);
    }

    static String decodeAll(byte[] data) {
        return Strings.toText(data);
    }
}
