package CalveBex;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * The socket layer under LdapRequest: it writes on the socket it is given, and doEvents hands what
 * arrives to onDataReceived. status is 1 while a reply is awaited, 2 when idle and 3 once the
 * socket is closed.
 */
abstract class LdapConnection {
    int status;
    int phase;
    Object lock;
    byte[] lineTerminator = {'\r', '\n'};
    LdapException lastError;
    private final Socket socket;
    private int timeout;
    private boolean synchronous;
    private boolean waiting;
    private long deadline;

    // The owner is not needed at this layer; without a lock of its own the connection locks itself.
    LdapConnection(Object owner, Socket socket, Object lock) {
        this.socket = socket;
        this.lock = lock != null ? lock : this;
    }

    abstract void updateStatus();

    abstract void send(byte[] bytes, int transferMode) throws LdapException;

    public abstract void onDataReceived(byte[] bytes, boolean complete);

    public abstract void onBytesTransferred(int count, byte[] bytes);

    public abstract void onStatus(int code, String text);

    void reset() {
        phase = 0;
        lastError = null;
        waiting = false;
    }

    // 3 once the socket is closed; otherwise 0, and the request tells busy from idle by getState.
    int getConnectionStatus() {
        return isConnected() ? 0 : 3;
    }

    int getState() {
        return waiting ? 1 : 0;
    }

    void setTimeout(int seconds) {
        timeout = seconds;
    }

    // Synchronous waits block on the socket; otherwise doEvents takes only what has arrived.
    void setSynchronous(boolean synchronous) {
        this.synchronous = synchronous;
    }

    boolean isConnected() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    void setWaiting(boolean waiting) {
        this.waiting = waiting;
        updateStatus();
    }

    // The wait ends with error 301 after the given seconds, or the connection's timeout for 0;
    // with neither it never times out.
    void startTimer(int seconds) {
        int s = seconds > 0 ? seconds : timeout;
        deadline = s > 0 ? System.currentTimeMillis() + s * 1000L : 0;
    }

    // A new receive forgets an earlier error while the socket is up; a closed one keeps it for the wait to report.
    void beginReceive() {
        if (isConnected()) {
            lastError = null;
        }
    }

    // Progress is reported for a transferMode other than 1, as LdapRequest does for its streams.
    void writeData(byte[] bytes, int offset, int count, int transferMode) throws LdapException {
        if (!isConnected()) {
            throw new LdapException(32000, "Connection closed.");
        }
        try {
            socket.getOutputStream().write(bytes, offset, count);
        } catch (IOException e) {
            fail(new LdapException(304, e.getMessage()));
            throw lastError;
        }
        if (transferMode != 1) {
            onBytesTransferred(count, bytes);
        }
    }

    void doEvents() {
        if (!isConnected()) {
            return;
        }
        try {
            long left = deadline - System.currentTimeMillis();
            if (waiting && deadline != 0 && left <= 0) {
                throw new SocketTimeoutException();
            }
            InputStream in = socket.getInputStream();
            if (waiting && synchronous || in.available() > 0) {
                socket.setSoTimeout(waiting && deadline != 0 ? (int) left : 0);
                byte[] chunk = new byte[getBufferSize() == 0 ? 65536 : getBufferSize()];
                int n = in.read(chunk);
                if (n < 0) {
                    shutdown(true, true);
                } else {
                    onDataReceived(Arrays.copyOf(chunk, n), false);
                }
            }
        } catch (SocketTimeoutException e) {
            fail(new LdapException(301, "Timeout."));
        } catch (IOException e) {
            fail(new LdapException(305, e.getMessage()));
        }
    }

    private void fail(LdapException e) {
        reportError(e);
        shutdown(true, true);
    }

    void reportError(LdapException e) {
        lastError = e;
        onStatus(e.code, e.getMessage());
    }

    // Closes the reading or the writing side; both together close the socket.
    void shutdown(boolean input, boolean output) {
        try {
            if (socket != null && input && output) {
                socket.close();
            } else if (socket != null && input) {
                socket.shutdownInput();
            } else if (socket != null && output) {
                socket.shutdownOutput();
            }
        } catch (IOException e) {
        }
        updateStatus();
    }

    // Streams handed in by the caller are closed once a transfer is over.
    boolean shouldCloseStreams() {
        return true;
    }

    int getBufferSize() {
        try {
            return socket == null ? 0 : socket.getReceiveBufferSize();
        } catch (SocketException e) {
            return 0;
        }
    }

    // Replies end with the same terminator as the lines sent.
    byte[] getDelimiter() {
        return lineTerminator;
    }
}
