package CalveBex;

/**
 * A coded failure of the request and socket layer, or of reading a key.
 */
public class LdapException extends RuntimeException {
    public int code;

    public LdapException(int code, String message) {
        super(message);
        this.code = code;
    }
}
