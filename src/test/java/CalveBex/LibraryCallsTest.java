/*
 * Exercises CalveBex classes directly, with no connection or server: name quoting, the Adler-32
 * checksum, the datecompare formatter, script lookup, a delimited input stream, a sink failure in
 * EncodingStream, schema parsing and subject alternative name decoding. Several tests read or fill
 * fields such as queue, totalBytes, summaryTitle and tag directly, so they depend on those fields
 * as well as on the methods.
 */
package CalveBex;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.zip.Adler32;
import org.junit.Test;

public class LibraryCallsTest
{
    @Test
    public void nameFormatQuotesEachPart()
    {
        NameFormat brackets = NameFormat.createBrackets();
        // Each dot-separated part gets its own brackets. After setWholeValue(true) below, the
        // whole string is bracketed once, dot included.
        assertEquals("[db].[tbl]", brackets.format("db.tbl"));
        // Null, empty and "*" come back as they are; a trailing empty part is dropped.
        assertNull(brackets.format(null));
        assertEquals("", brackets.format(""));
        assertEquals("*", brackets.format("*"));
        assertEquals("[a]", brackets.format("a."));
        brackets.setWholeValue(true);
        assertEquals("[db.tbl]", brackets.format("db.tbl"));
        // With this pattern and these flags, surrounding spaces are trimmed and each part is
        // upper-cased before quoting, as the expected "DB"."TBL" shows.
        NameFormat upper = new NameFormat("\"%s\"", "@", true, false, true, true, false);
        assertEquals("\"DB\".\"TBL\"", upper.format(" db.tbl "));
    }

    @Test
    public void adler32OfKnownBytes()
    {
        Adler32Checksum sum = new Adler32Checksum();
        // A fresh sum has the Adler-32 start value 1, from a = 1 and b = 0.
        assertEquals(1, sum.getValue());
        byte data[] = "xWikipediax".getBytes();
        // Offset 1 and length 9 pick "Wikipedia" out of the padded array, so the update must
        // respect both bounds.
        sum.update(data, 1, 9);
        assertEquals(0x11E60398L, sum.getValue());
        // The checksum bytes are the value in big-endian order.
        assertArrayEquals(new byte[] {0x11, (byte)0xE6, 0x03, (byte)0x98}, sum.getChecksumBytes());

        // Both sums wrap at 65521 on long input.
        byte big[] = new byte[100000];
        // 100000 bytes of 0xFF push both running sums far past 65521, and the wrapped result is
        // compared with the JDK's own Adler32.
        Arrays.fill(big, (byte)0xFF);
        Adler32 jdk = new Adler32();
        jdk.update(big);
        sum = new Adler32Checksum();
        sum.update(big, 0, big.length);
        assertEquals(jdk.getValue(), sum.getValue());
    }

    @Test
    public void dateCompareGivesTheSign() throws Exception
    {
        DateCompareFunction f = new DateCompareFunction();
        // Above 0 when the attribute date is before the argument date, as getInfo says.
        assertEquals("1", f.format("2020-01-01", new String[] {"2021-01-01"}));
        // A date-only argument counts as earlier than 10:00 on the same day, so the later
        // attribute gives -1.
        assertEquals("-1", f.format("2021-01-01T10:00:00", new String[] {"2021-01-01"}));
        // GeneralizedTime and ISO 8601 name the same instant.
        assertEquals("0", f.format("20200101000000Z", new String[] {"2020-01-01T00:00:00Z"}));
        // The second argument is a date pattern. Under MM/dd/yyyy, 01/02 is January 2, which is
        // before January 3, so the result is 1.
        assertEquals("1", f.format("01/02/2020", new String[] {"01/03/2020", "MM/dd/yyyy"}));
        // Without an argument the date is compared with now.
        assertEquals("1", f.format("2000-01-01", null));
        // An empty argument acts as no argument: 2999-01-01 lies after now, which gives -1.
        assertEquals("-1", f.format("2999-01-01", new String[] {""}));
        assertTrue(f.getInfo().contains("datecompare("));
    }

    @Test
    public void dateCompareRejectsBadDates()
    {
        DateCompareFunction f = new DateCompareFunction();
        // Three bad inputs: an unparseable word, month 13, and a date that does not match the
        // given pattern.
        for (String args[] : new String[][] {{"yesterday"}, {"2020-13-01"}, {"2020-01-01", "dd.MM.yyyy"}})
        {
            try
            {
                f.format("2020-01-01", args);
                fail(Arrays.toString(args));
            }
            catch (FormatterException e)
            {
                // Every failure message starts with the function name and a colon.
                assertTrue(e.getMessage(), e.getMessage().startsWith("datecompare: "));
            }
        }
    }

    @Test
    public void scriptRegistryLooksUpByName() throws Exception
    {
        LdapScriptRegistry ldap = LdapScriptRegistry.getLdapRegistry();
        String user = ldap.getScript("USER.RSD");
        assertTrue(user.contains("<rsb:script"));
        // Lookup ignores case and returns the same string instance for either spelling.
        assertSame(user, ldap.getScript("user.Rsd"));
        assertTrue(ldap.hasScript("getattributes.rsb"));
        // The suffix is part of the name; null and empty names find nothing.
        assertNull(ldap.getScript("User"));
        assertFalse(ldap.hasScript(null));
        assertFalse(ldap.hasScript(""));
        String names[] = ldap.getScriptNames();
        Arrays.sort(names);
        assertEquals(Arrays.asList("CHANGEPASSWORD.RSB", "CREATETABLEFROMSCHEMA.RSB", "GETATTRIBUTES.RSB",
            "GROUP.RSD", "ORGANIZATIONALPERSON.RSD", "PERSON.RSD", "RESETPASSWORD.RSB", "SYS_CONNECT.RSD",
            "TOP.RSD", "USER.RSD"), Arrays.asList(names));
        // The name "Ldap" reaches the same ten scripts as getLdapRegistry.
        assertEquals(10, LdapScriptRegistry.getRegistry("Ldap").getScriptNames().length);

        // An unknown registry name yields an empty registry rather than null.
        LdapScriptRegistry unknown = LdapScriptRegistry.getRegistry("nosuch");
        assertEquals(0, unknown.getScriptNames().length);
        assertNull(unknown.getScript("USER.RSD"));
    }

    @Test
    public void boundaryStreamStopsAtTheDelimiter() throws Exception
    {
        // strict mode, a byte above 0x7F, and a delimiter that ends the data
        BoundaryInputStream in = new BoundaryInputStream(new ByteArrayInputStream(new byte[] {'a', (byte)0xFF, '-', '-'}), "--".getBytes());
        in.setStrictBoundary(true);
        // Four reads are expected: the two data bytes, then -2 where the delimiter is met, then
        // -1. 0xFF must come back as 255, not as a negative byte.
        int read[] = new int[4];
        for (int i = 0; i < read.length; i++)
            read[i] = in.read();
        assertArrayEquals(new int[] {'a', 0xFF, -2, -1}, read);
    }

    @Test
    public void encodingStreamReportsASinkError() throws Exception
    {
        // The sink throws on every write. The four bytes put into queue directly give the stream
        // data to send, while the array passed to encode is empty.
        EncodingStream stream = new EncodingStream(4);
        stream.setSink((data, offset, length) -> { throw new java.io.IOException("full"); });
        for (byte b : new byte[] {1, 2, 3, 4})
            stream.queue.add(b);
        try
        {
            stream.encode(new byte[0], 0, 4);
            fail();
        }
        catch (StreamException e)
        {
            // The sink's IOException comes back as StreamException code 104, and totalBytes must
            // stay 0 when no write succeeded.
            assertEquals(104, e.code);
            assertEquals(0, stream.totalBytes);
        }
    }

    @Test
    public void schemaSummaryKeepsItsName() throws Exception
    {
        AttributeList atts = new AttributeList();
        atts.put("info:type", "summary");
        atts.put("info:title", "Users");
        atts.put("info:name", "User");
        SchemaParser parser = new SchemaParser();
        // Only the attribute list matters here: a summary element's title and name end up in
        // summaryTitle and summaryName.
        parser.parseElement(new StartElementEvent(atts));
        assertEquals("Users", parser.summaryTitle);
        assertEquals("User", parser.summaryName);
    }

    @Test
    public void altNameOfAnotherKindDecodes() throws Exception
    {
        // a directory name, [4] holding an empty Name
        SubjectAltNameExtension name = new SubjectAltNameExtension();
        // decode is expected to consume all four bytes, and the stored tag is the first byte 0xA4
        // with its 0x20 bit cleared, which is 0x84.
        assertEquals(4, name.decode(new byte[] {(byte)0xA4, 2, 0x30, 0}, 0));
        assertEquals(0x84, name.tag);
    }
}
