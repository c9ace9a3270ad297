/*
 * Reads values from one fixed byte array through a single cursor. Every typed read goes through
 * take, which checks that the bytes are there, moves the cursor past them and returns where they
 * started. read assembles multi-byte numbers in the byte order each method chooses, and decode
 * turns bytes into text in the method's charset. mark and reset save and restore one cursor value,
 * and setPosition or seek moves it to any index.
 */
package CalveBex;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * A positioned reader over a TDS packet or token: TDS integers are little-endian, the packet
 * header and PRELOGIN fields big-endian. Reading past the end fails with a StreamException.
 */
public class TdsReader
{
    private final byte data[];
    private int position;
    private int markPosition;

    public TdsReader(byte data[])
    {
        this.data = data;
    }

    public static String decode(byte data[], int offset, int length, Charset encoding)
    {
        return new String(data, offset, length, encoding);
    }

    private int take(int count) throws StreamException
    {
        // Comparing with data.length - position rather than position + count keeps a huge count
        // from overflowing into a negative sum that would pass the check.
        if(count < 0 || count > data.length - position)
            throw new StreamException(1, "Cannot read " + count + " bytes at offset " + position + " of " + data.length);
        position += count;
        // The start offset of the taken bytes: position 4 and count 2 leave the cursor at 6 and
        // return 4.
        return position - count;
    }

    // count bytes as an unsigned number
    private long read(int count, boolean bigEndian) throws StreamException
    {
        int start = take(count);
        long value = 0;
        for(int i = 0; i < count; i++)
            value = value << 8 | data[start + (bigEndian ? i : count - 1 - i)] & 0xff;
        return value;
    }

    public int readUnsignedByte() throws StreamException
    {
        return data[take(1)] & 0xff;
    }

    public int readUInt8() throws StreamException
    {
        return readUnsignedByte();
    }

    public int readUnsignedShort() throws StreamException
    {
        return (int)read(2, false);
    }

    public int readUInt16() throws StreamException
    {
        return readUnsignedShort();
    }

    public int readUnsignedShortBE() throws StreamException
    {
        return (int)read(2, true);
    }

    public int readInt() throws StreamException
    {
        // The 4-byte unsigned value is cast down, so FF FF FF FF reads as -1.
        return (int)read(4, false);
    }

    public int readInt32() throws StreamException
    {
        return readInt();
    }

    public long readLong() throws StreamException
    {
        return read(8, false);
    }

    public long readInt64() throws StreamException
    {
        return readLong();
    }

    public long readUnsignedIntBE() throws StreamException
    {
        // Returned as a long so that values above Integer.MAX_VALUE stay positive.
        return read(4, true);
    }

    public float readFloat() throws StreamException
    {
        return Float.intBitsToFloat(readInt());
    }

    public double readDouble() throws StreamException
    {
        return Double.longBitsToDouble(readLong());
    }

    public byte[] readBytes(int count) throws StreamException
    {
        int start = take(count);
        return Arrays.copyOfRange(data, start, start + count);
    }

    public void readFully(byte destination[], int count) throws StreamException
    {
        System.arraycopy(data, take(count), destination, 0, count);
    }

    public String readUnicode(int byteCount) throws StreamException
    {
        return decode(data, take(byteCount), byteCount, TextEncodings.UNICODE);
    }

    public String readString(int byteCount) throws StreamException
    {
        return decode(data, take(byteCount), byteCount, TextEncodings.SINGLE_BYTE);
    }

    public String readRemainingUnicode() throws StreamException
    {
        // Reads everything after the cursor as UTF-16LE text; at the end it yields an empty
        // string.
        return readUnicode(data.length - position);
    }

    public void mark()
    {
        // Only one mark is kept: a second mark overwrites the first, and reset before any mark
        // returns to 0.
        markPosition = position;
    }

    public void reset()
    {
        position = markPosition;
    }

    public void setPosition(int absolute)
    {
        position = absolute;
    }

    public void seek(int absolute)
    {
        setPosition(absolute);
    }

    public boolean hasRemaining()
    {
        return position < data.length;
    }

    public void skip(int count) throws StreamException
    {
        take(count);
    }
}
