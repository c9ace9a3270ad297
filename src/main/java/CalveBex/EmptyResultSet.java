package CalveBex;

/**
 * A result set without columns or rows.
 */
public class EmptyResultSet extends LdapResultSet {
    public EmptyResultSet() {
    }

    public EmptyResultSet(int type) {
        this.type = type;
    }
}
