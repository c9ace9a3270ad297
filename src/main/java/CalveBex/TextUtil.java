package CalveBex;

/**
 * Text helpers of the schema parser.
 */
class TextUtil {
    // Column names lose surrounding blanks; null stays null.
    static String normalizeName(String name) {
        return name == null ? null : name.trim();
    }
}
