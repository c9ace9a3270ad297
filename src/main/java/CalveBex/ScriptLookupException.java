package CalveBex;

/**
 * A failure to look up a script or schema.
 */
public class ScriptLookupException extends Exception {
}
