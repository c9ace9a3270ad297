package CalveBex;

/**
 * An encoder of byte ranges.
 */
interface Encoder {
    int encode(byte[] data, int offset, int length) throws StreamException;
}
