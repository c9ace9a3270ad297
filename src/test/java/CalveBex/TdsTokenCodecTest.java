/*
 * Checks TdsTokenCodec by writing TDS structures with TdsWriter and reading them back with
 * TdsReader: packets and prelogin, column metadata followed by row values, an RPC request with its
 * headers, a return-value token, and type errors. The type helper gives every TypeInfo the same
 * collation, even for number types, so char metadata can be checked against one known value. Round
 * trips end with hasRemaining false, which shows that each reader took exactly the bytes its
 * writer produced.
 */
package CalveBex;

import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;

public class TdsTokenCodecTest
{
    static final long V74 = TdsTokenCodec.TDS_VERSION_74;
    /**
     * Built from a raw collation value; its decoding is checked only through the byte 0xE9 at the
     * end of columnMetadataAndValuesRoundTrip.
     */
    static final Collation LATIN1 = Collations.fromLong(0x0904D00034L);

    /**
     * Builds a TypeInfo with the given type byte and length and the LATIN1 collation; other fields
     * keep their defaults.
     */
    static TypeInfo type(int type, int length)
    {
        TypeInfo info = new TypeInfo();
        info.type = (byte)type;
        info.length = length;
        info.collation = LATIN1;
        return info;
    }

    @Test
    public void packetAndPreloginRoundTrip() throws Exception
    {
        TdsWriter writer = new TdsWriter();
        TdsTokenCodec.writePreloginResponse(writer, 0x0F0016B8, (short)0, false);
        byte payload[] = writer.toByteArray();
        // Only the type 4 and the 52 are checked back below, together with the header length,
        // which must count the header plus the payload.
        byte data[] = TdsTokenCodec.buildPacket((short)4, (short)1, (short)52, (short)1, payload, payload.length);
        TdsPacket packet = TdsTokenCodec.readPacket(data);
        assertEquals(4, packet.header.type);
        assertEquals(52, packet.header.spid);
        assertEquals(data.length, packet.header.length);
        PreloginResponse prelogin = TdsTokenCodec.readPrelogin(new TdsReader(packet.payload));
        assertEquals(0x0F0016B8L, prelogin.version);
        assertEquals(TdsTokenCodec.ENCRYPT_NOT_SUP, prelogin.encryption);
        // a packet not yet complete, and one shorter than its header
        assertNull(TdsTokenCodec.readPacket(Arrays.copyOf(data, data.length - 1)));
        try
        {
            // Five bytes cannot hold even a header, which is an error with code 1 rather than a
            // null.
            TdsTokenCodec.readPacket(new byte[5]);
            fail();
        }
        catch(TdsException e)
        {
            assertEquals(1, e.code);
        }
    }

    @Test
    public void columnMetadataAndValuesRoundTrip() throws Exception
    {
        TdsWriter writer = new TdsWriter();
        // The leading count tells readColMetadata that six column definitions follow.
        writer.writeShort(6);
        // Length 65535 for CN must come back unchanged, along with the raw collation value.
        TdsTokenCodec.writeColumnData(writer, V74, null, "CN", 0, type(TdsTokenCodec.TYPE_NVARCHAR, 65535), (short)1);
        TdsTokenCodec.writeColumnData(writer, V74, null, "Id", 0, type(TdsTokenCodec.TYPE_INTN, 4), (short)0);
        TdsTokenCodec.writeColumnData(writer, V74, null, "Mail", 0, type(TdsTokenCodec.TYPE_NVARCHAR, 8000), (short)1);
        // a text column names its table before the column name
        TdsTokenCodec.writeColumnData(writer, V74, new String[] {"dbo", "User"}, "Notes", 0, type(TdsTokenCodec.TYPE_TEXT, 0), (short)1);
        TdsTokenCodec.writeColumnData(writer, V74, null, "Born", 0, type(TdsTokenCodec.TYPE_DATEN, 3), (short)1);
        TdsTokenCodec.writeColumnData(writer, V74, null, "At", 0, type(TdsTokenCodec.TYPE_TIMEN, 0), (short)1);
        // Row values follow the metadata in the same buffer, so the reader must stop exactly at
        // the end of the last column definition.
        TdsTokenCodec.writeColumnValue(writer, V74, type(TdsTokenCodec.TYPE_INTN, 4), 42);
        TdsTokenCodec.writeColumnValue(writer, V74, type(TdsTokenCodec.TYPE_NVARCHAR, 8000), "B\u00f6b");
        TdsTokenCodec.writeColumnValue(writer, V74, type(TdsTokenCodec.TYPE_NVARCHAR, 8000), null);
        TdsReader reader = new TdsReader(writer.toByteArray());
        ColumnDefinition columns[] = TdsTokenCodec.readColMetadata(reader, V74).columns;
        assertEquals("CN", columns[0].name);
        assertEquals(65535, columns[0].typeInfo.length);
        assertEquals(0x0904D00034L, columns[0].typeInfo.collation.toLong());
        assertEquals("Id", columns[1].name);
        assertEquals(8000, columns[2].typeInfo.length);
        assertEquals("Notes", columns[3].name);
        assertEquals("Born", columns[4].name);
        // time with scale 0 takes three bytes
        assertEquals("At", columns[5].name);
        assertEquals(3, columns[5].typeInfo.length);
        // Values come back as boxed Java numbers of the column's width, because assertEquals
        // compares objects: an Integer here and a Short for the two-byte INTN below.
        assertEquals(42, TdsTokenCodec.readValue(reader, V74, columns[1].typeInfo));
        assertEquals("B\u00f6b", TdsTokenCodec.readValue(reader, V74, type(TdsTokenCodec.TYPE_NVARCHAR, 8000)));
        // A NULL nvarchar reads back as null, not as an empty string.
        assertNull(TdsTokenCodec.readValue(reader, V74, type(TdsTokenCodec.TYPE_NVARCHAR, 8000)));
        assertFalse(reader.hasRemaining());
        // a negative smallint, a NULL text and a varbinary(max) value in two chunks
        writer = new TdsWriter();
        TdsTokenCodec.writeColumnValue(writer, V74, type(TdsTokenCodec.TYPE_INTN, 2), (short)-1);
        // Written raw: four 0xFF bytes for the NULL text value, then a varbinary(max) value in the
        // partially length-prefixed form. That value has an 8-byte total of 4, chunks of 2 and 2
        // bytes, and a zero-length chunk that ends it.
        writer.writeInt(-1);
        writer.writeLong(4);
        writer.writeInt(2);
        writer.writeBytes(new byte[] {1, 2});
        writer.writeInt(2);
        writer.writeBytes(new byte[] {3, 4});
        writer.writeInt(0);
        reader = new TdsReader(writer.toByteArray());
        assertEquals((short)-1, TdsTokenCodec.readValue(reader, V74, type(TdsTokenCodec.TYPE_INTN, 2)));
        assertNull(TdsTokenCodec.readValue(reader, V74, type(TdsTokenCodec.TYPE_TEXT, 0)));
        // Length 65535 selects the chunked max form, and the two chunks are joined into one array
        // of 1, 2, 3, 4.
        assertArrayEquals(new byte[] {1, 2, 3, 4}, (byte[])TdsTokenCodec.readValue(reader, V74, type(TdsTokenCodec.TYPE_BIGVARBINARY, 65535)));
        assertFalse(reader.hasRemaining());
        // the collation decodes char data with its code page
        assertEquals("\u00e9", columns[0].typeInfo.collation.decode(new byte[] {(byte)0xE9}, 0, 1));
    }

    @Test
    public void rpcRequestIsRead() throws Exception
    {
        TdsWriter writer = new TdsWriter();
        // two headers: the transaction descriptor and a trace activity
        writer.writeInt(48);
        writer.writeInt(18);
        writer.writeShort(2);
        writer.writeLong(0);
        writer.writeInt(1);
        writer.writeInt(26);
        writer.writeShort(3);
        writer.writeBytes(new byte[20]);
        // 0xFFFF in place of a name length says that a numeric procedure id follows; the short
        // after the id holds the option flags.
        writer.writeShort(0xFFFF);
        writer.writeShort(TdsTokenCodec.SP_EXECUTE_SQL);
        writer.writeShort(0);
        // Each parameter is a B_VARCHAR name, a status byte, type info and a value. The first has
        // an empty name and carries the SQL text.
        ValueWriters.writeBVarchar(writer, "");
        writer.writeByte(0);
        TdsTokenCodec.writeTypeInfo(writer, V74, type(TdsTokenCodec.TYPE_NVARCHAR, 8000));
        TdsTokenCodec.writeColumnValue(writer, V74, type(TdsTokenCodec.TYPE_NVARCHAR, 8000), "SELECT @P0");
        ValueWriters.writeBVarchar(writer, "@P0");
        writer.writeByte(0);
        TdsTokenCodec.writeTypeInfo(writer, V74, type(TdsTokenCodec.TYPE_INTN, 4));
        // A NULL int parameter must come back as a null value with its name intact.
        TdsTokenCodec.writeColumnValue(writer, V74, type(TdsTokenCodec.TYPE_INTN, 4), null);
        RpcRequest request = TdsTokenCodec.readRpcRequest(new TdsReader(writer.toByteArray()), V74);
        assertEquals(TdsTokenCodec.SP_EXECUTE_SQL, request.procId);
        assertEquals("SELECT @P0", request.parameters[0].value);
        assertEquals("@P0", request.parameters[1].name);
        assertNull(request.parameters[1].value);
    }

    @Test
    public void returnValueFlagsAreLittleEndian() throws Exception
    {
        TdsWriter writer = new TdsWriter();
        // With an empty name the flags start at offset 9: token byte 1, ordinal 2, name length 1,
        // status 1 and user type 4. Flags 1 must therefore appear as bytes 1, 0.
        TdsTokenCodec.writeReturnValue(writer, V74, (short)0, "", (byte)1, 0, (short)1, type(TdsTokenCodec.TYPE_INTN, 4), 7);
        byte token[] = writer.toByteArray();
        assertEquals(1, token[9]);
        assertEquals(0, token[10]);
    }

    @Test
    public void badTypesAndShortDataFail()
    {
        // Three failing inputs: an unknown type byte, the UDT type, which is refused by name, and
        // a type byte followed by a single byte where more length data must follow.
        byte inputs[][] = {{(byte)0x99}, {(byte)0xF0}, {(byte)0xE7, 0x40}};
        String messages[] = {"0x99", "UDTTYPE", "Cannot read"};
        for(int i = 0; i < inputs.length; i++)
            try
            {
                TdsTokenCodec.readTypeInfo(new TdsReader(inputs[i]), V74);
                fail();
            }
            catch(TdsException e)
            {
                assertTrue(e.getMessage(), e.getMessage().contains(messages[i]));
            }
        try
        {
            // Writing an unknown type byte is also refused, with code 0.
            TdsTokenCodec.writeTypeInfo(new TdsWriter(), V74, (byte)0x99, (short)0, (byte)0, (byte)0, null);
            fail();
        }
        catch(TdsException e)
        {
            assertEquals(0, e.code);
        }
    }
}
