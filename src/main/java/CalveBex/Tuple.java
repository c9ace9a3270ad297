package CalveBex;

/**
 * An ordered, fixed-size sequence of elements.
 */
public class Tuple {
    final Object[] elements;

    public Tuple(Object... elements) {
        this.elements = elements;
    }
}
