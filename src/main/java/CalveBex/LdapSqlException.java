package CalveBex;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * The SQLException of the driver's JDBC layer, carrying only a message.
 */
public class LdapSqlException extends SQLException {
    public LdapSqlException(String message) {
        super(message);
    }

    /** The answer of every JDBC call the driver does not offer. */
    static SQLFeatureNotSupportedException unsupported() {
        return new SQLFeatureNotSupportedException("This operation is not supported by the driver.");
    }
}
