/*
 * Drives a line-oriented request and reply exchange over LdapConnection and moves local data in
 * and out. Outgoing text and bytes pass through writeChunk, either to a given OutputStream or to
 * the connection's writeData. Incoming bytes collect in buffer until parseResponse finds the
 * delimiter and sets response. waitForResponse pumps doEvents until that happens or the connection
 * drops. The local source is inputStream or the file named in fileName, and received data goes to
 * outputStream or to a file opened at the path in text; setting a non-empty name clears the
 * matching stream.
 */
package CalveBex;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;

public class LdapRequest extends LdapConnection {
    protected String text = "";
    protected String fileName = "";
    /**
     * Null means no reply has arrived yet, and waitForResponse loops until this is set.
     */
    protected String response = null;
    protected int flags = 0;
    protected ByteBuffer buffer = new ByteBuffer();
    protected OutputStream outputStream = null;
    protected InputStream inputStream = null;
    protected int mode;
    /**
     * Running total passed to onTransferProgress; it grows only while no error is recorded.
     */
    long bytesWritten = 0;
    private RandomAccessFile file = null;
    int defaultState = 0;
    protected TransferBuffer[] buffers = new TransferBuffer[]{new TransferBuffer(), new TransferBuffer()};

    protected static final byte[] SPACE = Strings.toBytes(" ");
    protected static final byte[] DASH = Strings.toBytes("-");

    LdapRequest(Object owner, Object lock) {
        this(owner, null, lock);
    }

    LdapRequest(Object owner, Socket socket, Object lock) {
        super(owner, socket, lock);
        // Requests start with timeout 60 and synchronous mode on.
        setTimeout(60);
        setSynchronous(true);
    }

    @Override
    void updateStatus() {
        this.status = getConnectionStatus();
        // A nonzero connection status passes through unchanged; only 0 is refined, to 2 when the
        // current state equals defaultState and to 1 otherwise.
        if (this.status == 0) {
            this.status = getState() == this.defaultState ? 2 : 1;
        }
    }

    public int getMode() {
        return this.mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getResponse() {
        return this.response != null ? this.response : "";
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = Strings.normalize(text);
        // A non-empty name replaces any output stream as the target; hasOutputTarget accepts
        // either one.
        if (this.text.length() != 0) {
            this.outputStream = null;
        }
    }

    public void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = Strings.normalize(fileName);
        // A non-empty source name drops the input stream, since readSourceTo prefers inputStream
        // whenever it is set.
        if (this.fileName.length() != 0) {
            this.inputStream = null;
        }
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    @Override
    void reset() {
        super.reset();
        // phase is set after the base reset, so this value replaces whatever the base left.
        this.phase = 1;
    }

    void sendBytes(byte[] bytes) throws LdapException {
        send(bytes, 1);
        waitForResponse();
    }

    /**
     * The second argument is appended directly, with no space, as the trailing part.
     */
    void sendCommand(String command, String arguments) throws LdapException {
        sendCommandWithArgs(command, null, arguments);
    }

    /**
     * A null command sends nothing but still waits for a reply. Otherwise the parts join as
     * command, a space and arguments (only when non-empty), then trailing with no space; for
     * example, CMD, a b and \r\n give "CMD a b\r\n".
     */
    void sendCommandWithArgs(String command, String arguments, String trailing) throws LdapException {
        if (command != null) {
            if (!(arguments == null || arguments.length() <= 0)) {
                command = command + " " + arguments;
            }
            sendLine(command + trailing);
        }
        waitForResponse();
    }

    void sendString(String text, int transferMode) throws LdapException {
        send(Charsets.encode(text), transferMode);
    }

    void sendLine(String text) throws LdapException {
        sendToStream(text, null);
    }

    void sendToStream(String text, OutputStream outputStream) throws LdapException {
        sendTo(Charsets.encode(text), 1, outputStream);
    }

    void sendRaw(byte[] bytes) throws LdapException {
        send(bytes, 1);
    }

    @Override
    void send(byte[] bytes, int transferMode) throws LdapException {
        writeChunk(bytes, 0, bytes.length, transferMode, null);
    }

    void sendTo(byte[] bytes, int transferMode, OutputStream outputStream) throws LdapException {
        writeChunk(bytes, 0, bytes.length, transferMode, outputStream);
    }

    void writeChunk(byte[] bytes, int offset, int count, int transferMode, OutputStream outputStream) throws LdapException {
        if (outputStream != null) {
            try {
                outputStream.write(bytes, offset, count);
                // Progress is counted only for modes other than 1, so lines sent in mode 1 do not
                // add to bytesWritten.
                if (transferMode != 1) {
                    onBytesTransferred(count, bytes);
                }
                return;
            } catch (IOException e) {
                throw new LdapException(304, e.getMessage());
            }
        }
        // Without a stream, the bytes go to the connection through writeData.
        writeData(bytes, offset, count, transferMode);
    }

    void finish() throws LdapException {
        synchronized (this.lock) {
            // While still connected this does nothing; waiting and buffered data are cleared only
            // after disconnection.
            if (isConnected()) {
                return;
            }
            setWaiting(false);
            this.buffer.clear();
            shutdown(true, true);
        }
    }

    protected static String extractHeader(String text) {
        if (text == null || text.length() == 0) {
            return "";
        }
        // A terminator is appended so that indexOf always finds one, and the result keeps the
        // first line break. For example, "A\r\nB" becomes "A\r\nB\r\n\r\n", the match is at 4, and
        // "A\r\nB\r\n" is returned. "X\r" gets only "\n\r\n" and yields "X\r\n". Text that already
        // holds a blank line is cut at the first one.
        if (text.endsWith("\r")) {
            text = text + "\n\r\n";
        } else {
            text = text + "\r\n\r\n";
        }
        return text.substring(0, text.indexOf("\r\n\r\n") + 2);
    }

    // Decodes the challenge, signs it with the secret and encodes "<prefix> <hex digest>" as the reply.
    byte[] computeDigest(byte[] bytes, String prefix, String secret) throws LdapException {
        TextCodec codec = new TextCodec(null, this.lock);
        // Mode 1 with line breaks off is set once, so the same settings apply to decoding the
        // challenge and to encoding the reply.
        codec.mode = 1;
        codec.setLineBreaks(false);
        codec.setEncodedInput(bytes);
        codec.decode();
        bytes = new KeyedDigest(Strings.toBytes(secret)).compute(codec.getDecoded());
        String hex = "";
        for (int i = 0; i < bytes.length; i++) {
            // Each byte is masked to 0-255, and a one-digit result gets a leading zero; for
            // example, 10 becomes 0a.
            String s = Strings.toHex(bytes[i] & 255).toLowerCase();
            hex = hex + (s.length() == 1 ? "0" + s : s);
        }
        codec.setDecodedInput(Strings.toBytes(prefix + " " + hex));
        codec.encode();
        return codec.getEncoded();
    }

    protected boolean hasOutputTarget() {
        return this.outputStream != null || this.text.length() != 0;
    }

    protected long getAvailableBytes() {
        // An open input stream takes priority; its available() is only an estimate, and any error
        // counts as 0.
        if (this.inputStream != null) {
            try {
                return this.inputStream.available();
            } catch (Exception e) {
                return 0;
            }
        }
        if (this.fileName != null && this.fileName.length() > 0) {
            File srcFile = new File(this.fileName);
            if (srcFile.exists()) {
                return srcFile.length();
            }
            // A file that is named but missing is an error rather than 0.
            throw new LdapException(303, "Specified file does not exist.");
        }
        return 0;
    }

    protected void openFile(long byteCount) throws LdapException {
        try {
            this.file = FileOpener.open(this.text, byteCount);
        } catch (IOException e) {
            LdapException ex = new LdapException(304, "Cannot open/write file \"" + this.text + "\".");
            // flags sets the failure policy: 0 throws, 1 reports through reportError and returns,
            // and any other value returns silently. In the two non-throwing cases file is not
            // reassigned, so with no earlier file writeBytes writes nothing to disk.
            switch (this.flags) {
                case 0:
                    throw ex;
                case 1:
                    reportError(ex);
                    return;
                default:
                    return;
            }
        }
    }

    protected void writeWithSuffix(byte[] bytes, byte[] suffix) throws LdapException {
        writeBytes(bytes, 0, bytes.length, suffix);
    }

    protected void writeBytes(byte[] bytes, int offset, int length, byte[] suffix) throws LdapException {
        // outputStream takes priority over the file, and with neither set the bytes are dropped.
        // suffix must be non-null; an empty suffix writes nothing extra.
        if (this.outputStream != null) {
            try {
                this.outputStream.write(bytes, offset, length);
                if (suffix.length > 0) {
                    this.outputStream.write(suffix);
                }
            } catch (IOException e) {
                // Streams are closed before the exception so that a failed write does not leave
                // the file open.
                closeStreams();
                throw new LdapException(304, "Cannot write to local stream.");
            }
        } else if (this.file != null) {
            try {
                this.file.write(bytes, offset, length);
                if (suffix.length > 0) {
                    this.file.write(suffix);
                }
            } catch (IOException e2) {
                closeStreams();
                throw new LdapException(304, "Cannot write file \"" + this.text + "\".");
            }
        }
    }

    protected void closeStreams() {
        // A supplied output stream is closed only when shouldCloseStreams allows, while the file
        // opened here is always closed; errors on close are ignored.
        if (this.outputStream != null && shouldCloseStreams()) {
            try {
                this.outputStream.close();
            } catch (IOException e) {
            } finally {
                this.outputStream = null;
            }
        }
        if (this.file != null) {
            try {
                this.file.close();
            } catch (IOException e2) {
            } finally {
                this.file = null;
            }
        }
    }

    protected void readSource(String path, int transferMode, int fileFormat, boolean lineMode) throws LdapException {
        readSourceTo(path, transferMode, fileFormat, lineMode, null);
    }

    protected void readSourceTo(String path, int transferMode, int fileFormat, boolean lineMode, OutputStream outputStream) throws LdapException {
        // A set inputStream takes precedence over path.
        if (this.inputStream == null) {
            readSourceFile(path, transferMode, fileFormat, lineMode, outputStream);
        } else {
            readStream(this.inputStream, transferMode, fileFormat, lineMode, outputStream);
        }
    }

    protected void readSourceFile(String path, int transferMode, int fileFormat, boolean lineMode, OutputStream outputStream) throws LdapException {
        InputStream inputStream = null;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(path));
            // Format 1 routes the file through AsciiInputStream before reading.
            if (fileFormat == 1) {
                inputStream = new AsciiInputStream(inputStream);
            }
            readStream(inputStream, transferMode, fileFormat, lineMode, outputStream);
        } catch (IOException e) {
            throw new LdapException(303, "Cannot open file \"" + path + "\".");
        } finally {
            try {
                inputStream.close();
            } catch (Exception e2) {
            }
        }
    }

    protected void readStream(InputStream inputStream, int transferMode, int fileFormat, boolean lineMode, OutputStream outputStream) throws LdapException {
        try {
            if (lineMode) {
                readLines(new BufferedReader(new InputStreamReader(inputStream)), transferMode);
            } else {
                copyStream(inputStream, transferMode, outputStream);
            }
        } finally {
            // A stream that this class opened (the inputStream field unset) is always closed; a
            // supplied stream is closed only when shouldCloseStreams says so.
            if (this.inputStream == null || shouldCloseStreams()) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
    }

    private void readLines(BufferedReader reader, int transferMode) throws LdapException {
        while (true) {
            try {
                String line = reader.readLine();
                if (line == null) {
                    return;
                }
                // readLine strips the original line ending, so each line is sent followed by
                // lineTerminator, and doEvents runs under lock between lines.
                sendString(line, transferMode);
                send(this.lineTerminator, transferMode);
                synchronized (this.lock) {
                    doEvents();
                }
            } catch (IOException e) {
                throw new LdapException(305, "Could not read from file.");
            }
        }
    }

    private void copyStream(InputStream inputStream, int transferMode, OutputStream outputStream) throws LdapException {
        // A buffer size of 0 means 65536 bytes per read.
        byte[] buffer = new byte[(getBufferSize() == 0 ? 65536 : getBufferSize())];
        while (true) {
            int length;
            try {
                length = inputStream.read(buffer, 0, buffer.length);
                if (length != -1) {
                    // Only the count actually read is written, so a short final read sends no
                    // stale bytes from earlier reads.
                    writeChunk(buffer, 0, length, transferMode, outputStream);
                } else {
                    return;
                }
            } catch (IOException e) {
                throw new LdapException(305, e.getMessage());
            }
        }
    }

    boolean takeResponse() {
        return parseResponse(true);
    }

    /**
     * With an empty delimiter nothing is ever found. When the delimiter is found and
     * consume is true, the bytes before it become response, and they leave buffer
     * together with the delimiter. For example, "OK\r\nX" with "\r\n" sets "OK" and leaves "X".
     */
    boolean parseResponse(boolean consume) {
        int index = -1;
        int terminatorLength = 0;
        byte[] terminator = getDelimiter();
        if (terminator.length > 0) {
            index = this.buffer.indexOf(terminator);
            terminatorLength = terminator.length;
        }
        if (index != -1 && consume) {
            // The bytes before the delimiter are turned into text through decodeString, which a
            // subclass can override.
            this.response = decodeString(this.buffer.toByteArray(), 0, index);
            this.buffer.remove(0, index + terminatorLength);
        }
        return index != -1;
    }

    void waitForResponse() throws LdapException {
        beginReceive();
        this.response = null;
        // A full response already in buffer is taken at once without waiting; otherwise the loop
        // pumps events until onDataReceived sets response.
        if (this.buffer.size() <= 0 || !takeResponse()) {
            setWaiting(true);
            startTimer(0);
            while (this.response == null) {
                if (!isConnected()) {
                    // A dropped connection ends the wait with the recorded error, or with code
                    // 32000 if none was stored.
                    throw this.lastError == null ? new LdapException(32000, "Connection closed.") : this.lastError;
                } else {
                    doEvents();
                }
            }
        }
    }

    protected String decodeString(byte[] bytes, int offset, int length) {
        return Strings.fromBytes(bytes, offset, length);
    }

    @Override
    public void onDataReceived(byte[] bytes, boolean complete) {
        // A complete chunk that arrives with nothing buffered is itself the response, with no
        // delimiter search.
        if (this.buffer.size() == 0 && complete) {
            this.response = decodeString(bytes, 0, bytes.length);
        } else {
            this.buffer.append(bytes);
            if (complete) {
                // On a complete chunk the delimiter is appended, so takeResponse finds an end even
                // if the data lacks one; for example, buffered OK followed by a complete X with
                // delimiter \r\n gives the response OKX.
                this.buffer.appendText(Strings.toText(getDelimiter()));
            }
            if (!takeResponse()) {
                return;
            }
        }
        // Waiting ends only when a response was set; partial data keeps waitForResponse looping.
        setWaiting(false);
    }

    @Override
    public void onBytesTransferred(int count, byte[] bytes) {
        // After an error, progress is neither counted nor reported.
        if (this.lastError == null) {
            this.bytesWritten += count;
            onTransferProgress(0, this.bytesWritten, bytes);
        }
    }

    /**
     * These callbacks do nothing here, and a subclass can override them.
     */
    @Override
    public void onStatus(int code, String text) {
    }

    public void onReply(int count, String error) {
    }

    public void onComplete(int count) {
    }

    public void onTransferProgress(int type, long bytesWritten, byte[] bytes) {
    }

    public void onBegin(int count) {
    }
}
