package CalveBex;

/**
 * Options of a result description.
 */
public class MetadataOptions {
}
