package CalveBex;

/**
 * Makes collations from their packed 5-byte value.
 */
public class Collations
{
    public static Collation fromLong(long value)
    {
        return new Collation(value);
    }
}
