package CalveBex;

/**
 * A mapping of result fields, passed to a ProxyResultSet.
 */
public class FieldMapping {
}
