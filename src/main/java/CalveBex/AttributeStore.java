package CalveBex;

/**
 * A store of text attributes by name.
 */
interface AttributeStore {
    String[] getAttributeNames();

    String getAttribute(String name);

    void setAttribute(String name, String value);
}
