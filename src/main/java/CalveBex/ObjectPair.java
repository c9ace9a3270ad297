package CalveBex;

/**
 * A pair of objects, held as a Tuple of two.
 */
public class ObjectPair extends Tuple {
    public ObjectPair(Object first, Object second) {
        super(first, second);
    }
}
