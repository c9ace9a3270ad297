package CalveBex;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads text for an ASCII transfer: a line feed without a carriage return before it becomes CR LF.
 */
class AsciiInputStream extends FilterInputStream {
    private int last = -1;
    private boolean pendingLineFeed;

    AsciiInputStream(InputStream in) {
        super(in);
    }

    @Override
    public int read() throws IOException {
        int c = '\n';
        if (pendingLineFeed) {
            pendingLineFeed = false;
        } else {
            c = in.read();
            if (c == '\n' && last != '\r') {
                pendingLineFeed = true;
                c = '\r';
            }
        }
        last = c;
        return c;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = 0;
        for (int c; n < len && (c = read()) >= 0; n++) {
            b[off + n] = (byte) c;
        }
        return n == 0 && len > 0 ? -1 : n;
    }
}
