package CalveBex;

import java.io.ByteArrayOutputStream;

/**
 * A growing byte array, and a search for a byte pattern.
 */
class ByteArrayBuilder extends ByteArrayOutputStream {
    void append(byte[] data, int offset, int length) {
        write(data, offset, length);
    }

    // The first index in [from, to) where the whole pattern lies, or -1.
    static int indexOf(byte[] data, byte[] pattern, int from, int to) {
        for (int i = from; i + pattern.length <= to; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }
}
