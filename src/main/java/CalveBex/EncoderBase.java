package CalveBex;

/**
 * The base of a streaming encoder: state 0 start, 3 running, 1 finish asked, 2 done; read takes
 * the input bytes queued for it, -1 when there are none.
 */
class EncoderBase {
    int state;
    ByteQueue queue = new ByteQueue();
    long totalBytes;
    boolean paused;

    void reset() {
        state = 0;
        queue.clear();
        totalBytes = 0;
        paused = false;
    }

    boolean isPaused() {
        return paused;
    }

    int read() {
        Byte b = queue.poll();
        return b == null ? -1 : b & 0xff;
    }
}
