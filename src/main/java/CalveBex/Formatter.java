package CalveBex;

/**
 * A formatter: formats a value with arguments, and describes itself.
 */
public interface Formatter {
    String format(String attValue, String[] args) throws FormatterException;

    String getInfo();
}
