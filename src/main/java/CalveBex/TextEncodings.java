package CalveBex;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The text encodings of TDS: single-byte text and UCS-2 (little-endian).
 */
public class TextEncodings
{
    public static final Charset SINGLE_BYTE = StandardCharsets.ISO_8859_1;
    public static final Charset UNICODE = StandardCharsets.UTF_16LE;
}
