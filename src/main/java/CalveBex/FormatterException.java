package CalveBex;

/**
 * A formatter's failure, under the formatter's name.
 */
public class FormatterException extends Exception {
    public FormatterException(String formatterName, String message) {
        super(formatterName + ": " + message);
    }
}
