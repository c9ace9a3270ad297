package CalveBex;

import java.io.IOException;

/**
 * A coded failure of a byte stream or codec. describe and messageOf turn any exception into the
 * message text that a coded exception carries on.
 */
public class StreamException extends IOException {
    public int code;

    public StreamException(int code, String message) {
        super(message);
        this.code = code;
    }

    public static String describe(Exception e) {
        return messageOf(e);
    }

    public static String messageOf(Exception e) {
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }
}
