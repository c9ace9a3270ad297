package CalveBex;

/**
 * Receives the elements of a parsed script.
 */
interface ElementHandler {
    void parseElement(ParseEvent event) throws FormatterException;
}
