/*
 * Extends ByteArrayOutputStream so TDS values are appended to a growing in-memory buffer. Every
 * numeric method goes through one loop that emits the chosen number of bytes in either order.
 */
package CalveBex;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * A growable byte writer for TDS tokens: little-endian except the ...BE methods.
 */
public class TdsWriter extends ByteArrayOutputStream
{
    public static byte[] encode(String text, Charset encoding)
    {
        return text.getBytes(encoding);
    }

    public void writeByte(int value)
    {
        write(value);
    }

    private void write(long value, int count, boolean bigEndian)
    {
        for(int i = 0; i < count; i++)
            write((int)(value >>> 8 * (bigEndian ? count - 1 - i : i)));
    }

    public void writeShort(int value)
    {
        write(value, 2, false);
    }

    public void writeShortBE(int value)
    {
        write(value, 2, true);
    }

    public void writeInt(int value)
    {
        write(value, 4, false);
    }

    public void writeIntBE(int value)
    {
        write(value, 4, true);
    }

    public void writeLong(long value)
    {
        write(value, 8, false);
    }
}
