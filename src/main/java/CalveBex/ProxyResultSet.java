package CalveBex;

/**
 * Presents the columns and rows of another result set.
 */
public class ProxyResultSet extends LdapResultSet {
    public ProxyResultSet(LdapResultSet base, FieldMapping first, FieldMapping second, InternalConnection connection) {
        super(base.columns, base.rows);
    }
}
