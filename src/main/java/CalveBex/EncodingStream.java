/*
 * Pushes queued bytes into a BlockEncoder through a state machine held in the inherited state
 * field. The first encode call builds the encoder, moves to state 3 and drains the queue; later
 * calls in state 3 only drain. A call in state 1 flushes and moves to state 2, after which calls
 * do nothing. write forwards bytes to an optional sink and keeps a running total.
 */
package CalveBex;

class EncodingStream extends EncoderBase implements Encoder {
    private int blockSize = 16;
    private BlockEncoder encoder = null;
    private DataSink sink = null;

    public EncodingStream(int blockSize) {
        this.blockSize = blockSize;
        this.state = 0;
        this.queue = new ByteQueue();
        reset();
    }

    @Override
    public int encode(byte[] data, int offset, int length) throws StreamException {
        try {
            switch (this.state) {
                case 0:
                    this.state = 3;
                    // The first call's length goes to the encoder, or 4096 when it is not
                    // positive; for example, a call with length 0 passes 4096.
                    this.encoder = new BlockEncoder(null, this.blockSize, this, length > 0 ? length : 4096);
                    break;
                case 1:
                    // Flushing also works if encode never ran in state 0, because the encoder is
                    // built here with this call's length.
                    if (this.encoder == null) {
                        this.encoder = new BlockEncoder(null, this.blockSize, this, length);
                    }
                    this.encoder.flush();
                    this.state = 2;
                    return 0;
                case 2:
                default:
                    return 0;
                case 3:
                    break;
            }
            if (!isPaused()) {
                // Bytes go to the encoder one at a time until read returns -1; nothing is drained
                // while paused.
                while (true) {
                    int next = read();
                    if (next == -1) {
                        break;
                    }
                    this.encoder.write(next);
                }
            }
            return 0;
        } catch (Exception e) {
            // Any exception while encoding becomes StreamException 104 with a fixed message, so
            // the cause's own message is not carried along.
            throw new StreamException(104, "Error encoding data.");
        }
    }

    public void setSink(DataSink sink) {
        this.sink = sink;
    }

    /**
     * totalBytes counts each write, also with no sink; a sink error ends the write uncounted, and
     * encode reports it.
     */
    public void write(byte[] data, int offset, int length) {
        if (this.sink != null) {
            try {
                this.sink.write(data, offset, length);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        this.totalBytes += length;
    }
}
