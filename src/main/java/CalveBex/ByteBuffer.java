package CalveBex;

/**
 * Collects reply bytes until a whole reply can be taken from the front.
 */
class ByteBuffer extends ByteArrayBuilder {
    void clear() {
        reset();
    }

    int indexOf(byte[] pattern) {
        return indexOf(buf, pattern, 0, count);
    }

    void remove(int offset, int length) {
        System.arraycopy(buf, offset + length, buf, offset, count - offset - length);
        count -= length;
    }

    void append(byte[] data) {
        append(data, 0, data.length);
    }

    void appendText(String text) {
        append(Strings.toBytes(text));
    }
}
