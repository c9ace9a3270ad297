package CalveBex;

import java.nio.charset.Charset;

/**
 * A 5-byte SQL collation packed in a long: the LCID and flags as read big-endian from their
 * little-endian DWORD, then the sort id. Char data is decoded with the LCID's code page.
 */
public class Collation implements TextDecoder
{
    // LCIDs, then primary language ids, with their code pages; the rest use windows-1252
    private static final Object CHARSETS[][] = {
        {0x404, "Big5"}, {0xc04, "Big5"}, {0x04, "GBK"}, {0x11, "MS932"}, {0x12, "MS949"}, {0x1e, "x-windows-874"},
        {0x19, "windows-1251"}, {0x02, "windows-1251"}, {0x22, "windows-1251"}, {0x23, "windows-1251"}, {0x2f, "windows-1251"},
        {0x08, "windows-1253"}, {0x1f, "windows-1254"}, {0x0d, "windows-1255"}, {0x01, "windows-1256"}, {0x25, "windows-1257"},
        {0x26, "windows-1257"}, {0x27, "windows-1257"}, {0x2a, "windows-1258"}, {0x05, "windows-1250"}, {0x15, "windows-1250"},
        {0x0e, "windows-1250"}, {0x1b, "windows-1250"}, {0x24, "windows-1250"}, {0x18, "windows-1250"}, {0x1a, "windows-1250"}};
    private final long value;
    private final Charset charset;

    public Collation(long value)
    {
        this.value = value;
        int lcid = (int)(value >>> 32 & 0xff | value >>> 16 & 0xff00 | value & 0xf0000);
        String name = "windows-1252";
        for(int i = CHARSETS.length - 1; i >= 0; i--)
            if((int)CHARSETS[i][0] == lcid || (int)CHARSETS[i][0] == (lcid & 0x3ff))
                name = (String)CHARSETS[i][1];
        charset = Charset.forName(name);
    }

    public long toLong()
    {
        return value;
    }

    public String decode(byte data[], int offset, int length)
    {
        return new String(data, offset, length, charset);
    }
}
