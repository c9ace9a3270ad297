package CalveBex;

import java.io.ByteArrayOutputStream;

/**
 * A growing buffer of DER output.
 */
class DerOutput extends ByteArrayOutputStream {
    void writeTag(int tag) {
        write(tag);
    }

    // The DER length of data, then data.
    void writeOctets(byte[] data) {
        int n = data.length;
        if (n < 0x80) {
            write(n);
        } else {
            int octets = (39 - Integer.numberOfLeadingZeros(n)) / 8;
            write(0x80 | octets);
            for (int i = octets - 1; i >= 0; i--) {
                write(n >> 8 * i);
            }
        }
        write(data, 0, n);
    }

    @Override
    public void write(byte[] data) {
        writeBytes(data);
    }
}
