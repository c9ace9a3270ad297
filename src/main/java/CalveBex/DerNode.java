package CalveBex;

import java.util.ArrayDeque;

/**
 * A cursor over DER bytes: setHeader appends an element, the read calls take the element at the
 * cursor, and openChild/closeChild step into and back out of a constructed one.
 */
class DerNode {
    private byte[] data = new byte[0];
    private int pos;
    private final ArrayDeque<Integer> ends = new ArrayDeque<>();

    void setTag(int tag) throws StreamException {
        setHeader(tag >> 6, tag & 31, tag >> 5 & 1, new byte[0]);
    }

    int getTagClass() throws StreamException {
        return getTag() >> 6;
    }

    int getTagNumber() throws StreamException {
        return getTag() & 31;
    }

    int getForm() throws StreamException {
        return getTag() >> 5 & 1;
    }

    byte[] getContent() throws StreamException {
        return element().contents;
    }

    int getTag() throws StreamException {
        return element().tag;
    }

    // Appends one element; tag numbers above 30 would need the multi-byte form, which is not written.
    void setHeader(int tagClass, int tagNumber, int form, byte[] content) throws StreamException {
        if (tagNumber > 30) {
            throw error();
        }
        DerOutput out = new DerOutput();
        out.write(data);
        out.writeTag(tagClass << 6 | form << 5 | tagNumber);
        out.writeOctets(content);
        data = out.toByteArray();
    }

    DerNode openChild() throws StreamException {
        DerValue v = element();
        if ((v.tag & 32) == 0) {
            throw error();
        }
        ends.push(v.valueOffset + v.valueLength);
        pos = v.valueOffset;
        return this;
    }

    // Skips what is left of the element opened last.
    void closeChild() {
        pos = ends.pop();
    }

    String readOid() throws StreamException {
        if (getTag() != 6) {
            throw error();
        }
        return DerValue.oid(readBytes());
    }

    byte[] readBytes() throws StreamException {
        DerValue v = element();
        pos = v.valueOffset + v.valueLength;
        return v.contents;
    }

    String readString() throws StreamException {
        return StringDecoder.decodeAll(readBytes());
    }

    // The element at the cursor, which must lie whole inside the element opened last.
    private DerValue element() throws StreamException {
        DerValue v = new DerValue();
        if (v.decode(data, pos) > (ends.isEmpty() ? data.length : ends.peek()) || !v.valid) {
            throw error();
        }
        return v;
    }

    private static StreamException error() {
        return new StreamException(446, "Error decoding.");
    }
}
