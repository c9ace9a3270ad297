package CalveBex;

/**
 * The SQLException the driver raises when a connection cannot be made.
 */
public class DriverException extends LdapSqlException {
    public DriverException(String message) {
        super(message);
    }
}
