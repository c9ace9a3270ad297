package CalveBex;

/**
 * A Tuple of exactly two elements, kept in the given order.
 */
public class Pair extends Tuple
{
    /**
     * Constructor from element values.
     *
     * @param first Value of first element.
     * @param second Value of second element.
     */
    public Pair(Object first, Object second)
    {
        super(first,second);
    }
}
