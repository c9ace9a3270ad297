package CalveBex;

/**
 * The kind of a NameEntry.
 */
enum ElementType {
}
