package CalveBex;

/**
 * Decodes non-Unicode char data.
 */
public interface TextDecoder
{
    String decode(byte data[], int offset, int length);
}
