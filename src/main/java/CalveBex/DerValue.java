package CalveBex;

import java.util.Arrays;

/**
 * One DER value: its identifier octet, contents, and where the contents lie in the bytes it was
 * read from. valid is set once a whole value has been read.
 */
class DerValue {
    int tag;
    boolean complete;
    boolean valid;
    byte[] contents;
    int valueOffset;
    int valueLength;

    // Reads this value from DER bytes gathered in input.
    void setInput(DerOutput input) throws ParseException {
        decode(input.toByteArray(), 0);
    }

    // Returns the offset past the value, or offset itself, with valid false, while the bytes hold
    // only part of it. The indefinite length, lengths over 3 octets and multi-byte tags are not DER
    // this reads.
    int decode(byte[] data, int offset) throws ParseException {
        valid = false;
        int p = offset + 2;
        if (p > data.length) {
            return offset;
        }
        int length = data[offset + 1] & 0xff;
        int n = length > 0x80 ? length - 0x80 : 0;
        if (length == 0x80 || n > 3 || (data[offset] & 31) == 31) {
            throw new ParseException(446, "Error decoding.");
        }
        if (n > 0) {
            if (p + n > data.length) {
                return offset;
            }
            for (length = 0; n > 0; n--) {
                length = length << 8 | data[p++] & 0xff;
            }
        }
        if (p + length > data.length) {
            return offset;
        }
        tag = data[offset] & 0xff;
        valueOffset = p;
        valueLength = length;
        contents = Arrays.copyOfRange(data, p, p + length);
        valid = true;
        return p + length;
    }

    void encode(DerOutput out) throws ParseException {
        out.writeTag(tag);
        out.writeOctets(contents);
    }

    int readTag(byte[] data, int offset) {
        return data[offset] & 0xff;
    }

    void setTag(int tag) {
        this.tag = tag;
    }

    // The offset just past the value read last.
    int nextOffset(byte[] data, int offset) {
        return valueOffset + valueLength;
    }

    // Dotted text of OBJECT IDENTIFIER contents, e.g. 2B 06 01 gives "1.3.6.1".
    static String oid(byte[] contents) {
        StringBuilder text = new StringBuilder();
        long v = 0;
        for (byte b : contents) {
            v = v << 7 | b & 0x7f;
            if (b >= 0) {
                // The first sub-identifier holds the first two arcs.
                text.append(text.length() > 0 ? "." + v : v < 80 ? v / 40 + "." + v % 40 : "2." + (v - 80));
                v = 0;
            }
        }
        return text.toString();
    }
}
