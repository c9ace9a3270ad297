package CalveBex;

/**
 * An event of the script parser.
 */
interface ParseEvent {
}
