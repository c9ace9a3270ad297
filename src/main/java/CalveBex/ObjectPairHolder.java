package CalveBex;

/** 
 * A holder for a pair of objects. 
 * 
 */
public class ObjectPairHolder extends ObjectPair
{
    /**
     * Creates a pair from two values.
     */
    public ObjectPairHolder(Object first, Object second)
    {
        // Both values are passed to ObjectPair unchanged; this class adds nothing else.
        super(first, second);
    }
}
