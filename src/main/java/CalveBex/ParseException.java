package CalveBex;

import java.io.IOException;

/**
 * A coded failure to decode DER or to read a MIME part.
 */
class ParseException extends RuntimeException {
    int code;

    ParseException(String message) {
        super(message);
    }

    ParseException(int code, String message) {
        super(message);
        this.code = code;
    }

    ParseException(IOException cause) {
        super(cause);
    }
}
