package CalveBex;

/**
 * The base of formatters, the functions that scripts apply to attribute values.
 */
public abstract class FormatterBase implements Formatter {
}
