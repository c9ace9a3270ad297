package CalveBex;

/**
 * Gathers bytes in whole blocks, up to size bytes, and hands them to the target's write.
 */
class BlockEncoder {
    private final EncodingStream target;
    private final byte[] buffer;
    private int count;

    // The owner is not needed here.
    BlockEncoder(Object owner, int blockSize, EncodingStream target, int size) {
        this.target = target;
        buffer = new byte[Math.max(blockSize, size - size % blockSize)];
    }

    void write(int b) {
        buffer[count++] = (byte) b;
        if (count == buffer.length) {
            flush();
        }
    }

    // Hands on what is gathered, the last block possibly short.
    void flush() {
        target.write(buffer, 0, count);
        count = 0;
    }
}
