/*
 * Each public method appends one value of a TDS type to the writer in that type's wire layout. A
 * NULL is marked by a zero length byte for the ...N types, or by an all-ones length for the binary
 * and Unicode types. The variable-length binary and Unicode paths funnel through
 * writeBigVarBinary, which picks the PLP or the 2-byte-length form. Fixed integers and floats go
 * through writeNumber or the writer's little-endian methods. Each unsupported type throws a
 * TdsException from unsupported before writing anything.
 */
package CalveBex;

/**
 * Static encoders of TDS values onto a TdsWriter, the write side of TypeReaders. The types the
 * daemon sends (integers, bit, floats, Unicode text, binary) are written; the others fail as
 * not supported.
 */
public class ValueWriters
{
    private static void unsupported(String typeName) throws TdsException
    {
        // Code 0 marks a write-side failure, as TdsException documents.
        throw new TdsException(0, ErrorMessages.unsupportedType(typeName));
    }

    // value as a little-endian number of size bytes
    private static void writeNumber(TdsWriter writer, long value, int size)
    {
        for(int i = 0; i < size; i++)
            writer.writeByte((int)(value >>> 8 * i));
    }

    public static void writeUsVarchar(TdsWriter writer, String text)
    {
        // The prefix counts UTF-16 code units, not bytes: "ab" gives 02 00, then 61 00 62 00.
        writer.writeShort(text.length());
        writer.writeBytes(TdsWriter.encode(text, TextEncodings.UNICODE));
    }

    public static void writeBVarchar(TdsWriter writer, String text)
    {
        // A one-byte character count, then the UTF-16LE text at two bytes per character.
        writer.writeByte(text.length());
        writer.writeBytes(TdsWriter.encode(text, TextEncodings.UNICODE));
    }

    public static void writeBVarbyte(TdsWriter writer, byte bytes[])
    {
        // A one-byte byte count comes before the raw bytes.
        writer.writeByte(bytes.length);
        writer.writeBytes(bytes);
    }

    // PLP (8-byte total, one chunk, terminator) for (max) types from TDS 7.2; else a 2-byte length; NULL is all ones
    public static void writeBigVarBinary(TdsWriter writer, long version, int length, short precision, short scale, Object value)
    {
        byte bytes[] = (byte[])value;
        // PLP applies only to the (max) length 65535 on TDS 7.2 or later; every other case uses
        // the 2-byte length.
        boolean plp = version >= TdsTokenCodec.TDS_VERSION_72 && length == 65535;
        if(bytes == null)
            writeNumber(writer, -1, plp ? 8 : 2);
        else if(plp)
        {
            writer.writeLong(bytes.length);
            // An empty value writes no chunk, only the 8-byte zero total and the terminator. Three
            // bytes give 03 followed by seven 00s, then 03 00 00 00, the bytes, and 00 00 00 00.
            if(bytes.length > 0)
            {
                writer.writeInt(bytes.length);
                writer.writeBytes(bytes);
            }
            writer.writeInt(0);
        }
        else
        {
            // The non-PLP form: a 2-byte little-endian byte count, then the bytes.
            writer.writeShort(bytes.length);
            writer.writeBytes(bytes);
        }
    }

    public static void writeBigBinary(TdsWriter writer, int length, short precision, short scale, Object value)
    {
        // The same encoding as writeBigVarBinary, with version 0 in place of a TDS version.
        writeBigVarBinary(writer, 0, length, precision, scale, value);
    }

    public static void writeNVarChar(TdsWriter writer, long version, int length, short precision, short scale, Object value)
    {
        // The text is encoded as UTF-16LE before it reaches the binary writer, so its length
        // prefix counts bytes: "ab" gives 04 00 on the 2-byte path. A null passes through as the
        // NULL marker.
        writeBigVarBinary(writer, version, length, precision, scale, value == null ? null : TdsWriter.encode(value.toString(), TextEncodings.UNICODE));
    }

    public static void writeNChar(TdsWriter writer, int length, short precision, short scale, Object value)
    {
        // The same with version 0, as writeBigBinary does.
        writeNVarChar(writer, 0, length, precision, scale, value);
    }

    // NULLTYPE carries no value bytes
    public static void writeNull(TdsWriter writer, Object value)
    {
    }

    public static void writeIntN(TdsWriter writer, int length, short precision, short scale, Object value)
    {
        // A zero length byte marks NULL and ends the value. Otherwise length is both the prefix
        // and the byte width, so length 4 and value 5 give 04 05 00 00 00.
        writer.writeByte(value == null ? 0 : length);
        if(value != null)
            writeNumber(writer, ((Number)value).longValue(), length);
    }

    public static void writeInt1(TdsWriter writer, Object value)
    {
        writeNumber(writer, ((Number)value).longValue(), 1);
    }

    public static void writeInt2(TdsWriter writer, Object value)
    {
        writeNumber(writer, ((Number)value).longValue(), 2);
    }

    public static void writeInt4(TdsWriter writer, Object value)
    {
        writeNumber(writer, ((Number)value).longValue(), 4);
    }

    public static void writeInt8(TdsWriter writer, Object value)
    {
        writeNumber(writer, ((Number)value).longValue(), 8);
    }

    public static void writeBit(TdsWriter writer, Object value)
    {
        // The value must be a Boolean; true is written as 1 and false as 0.
        writer.writeByte((Boolean)value ? 1 : 0);
    }

    public static void writeBitN(TdsWriter writer, int length, Object value)
    {
        // Null gives a single 0 byte; otherwise 01 comes before the bit byte, so true gives 01 01.
        writer.writeByte(value == null ? 0 : 1);
        if(value != null)
            writeBit(writer, value);
    }

    public static void writeReal(TdsWriter writer, Object value)
    {
        // The float's IEEE 754 bits go out little-endian in 4 bytes; writeFloat does the same with
        // a double in 8.
        writer.writeInt(Float.floatToIntBits(((Number)value).floatValue()));
    }

    public static void writeFloat(TdsWriter writer, Object value)
    {
        writer.writeLong(Double.doubleToLongBits(((Number)value).doubleValue()));
    }

    public static void writeFloatN(TdsWriter writer, int length, short precision, short scale, Object value)
    {
        writer.writeByte(value == null ? 0 : length);
        // Length 4 writes a 4-byte real, and any other non-null length writes the 8-byte double,
        // while the prefix byte still holds length as given.
        if(value != null && length == 4)
            writeReal(writer, value);
        else if(value != null)
            writeFloat(writer, value);
    }

    public static void writeBigVarChar(TdsWriter writer, long version, Collation collation, int length, short precision, short scale, Object value) throws TdsException
    {
        // This and the writers below throw at once and write nothing, leaving the buffer as it
        // was.
        unsupported("BIGVARCHRTYPE");
    }

    public static void writeBigChar(TdsWriter writer, Collation collation, int length, short precision, short scale, Object value) throws TdsException
    {
        unsupported("BIGCHARTYPE");
    }

    public static void writeUdt(TdsWriter writer, int length, short precision, short scale, Object value) throws TdsException
    {
        unsupported("UDTTYPE");
    }

    public static void writeXml(TdsWriter writer, int length, short precision, short scale, Object value) throws TdsException
    {
        unsupported("XMLTYPE");
    }

    public static void writeImage(TdsWriter writer, int length, short precision, short scale, Object value) throws TdsException
    {
        unsupported("IMAGETYPE");
    }

    public static void writeText(TdsWriter writer, Collation collation, int length, short precision, short scale, Object value) throws TdsException
    {
        unsupported("TEXTTYPE");
    }

    public static void writeGuid(TdsWriter writer, Object value) throws TdsException
    {
        unsupported("GUIDTYPE");
    }

    public static void writeVarBinary(TdsWriter writer, int length, short precision, short scale, Object value) throws TdsException
    {
        unsupported("VARBINARYTYPE");
    }

    public static void writeVarChar(TdsWriter writer, int length, short precision, short scale, Object value) throws TdsException
    {
        unsupported("VARCHARTYPE");
    }

    public static void writeDateN(TdsWriter writer, Object value) throws TdsException
    {
        unsupported("DATENTYPE");
    }

    public static void writeTimeN(TdsWriter writer, int length, short scale, Object value) throws TdsException
    {
        unsupported("TIMENTYPE");
    }

    public static void writeDateTime2N(TdsWriter writer, int length, short scale, Object value) throws TdsException
    {
        unsupported("DATETIME2NTYPE");
    }

    public static void writeDateTimeOffsetN(TdsWriter writer, int length, short precision, short scale, Object value) throws TdsException
    {
        unsupported("DATETIMEOFFSETNTYPE");
    }

    public static void writeBinary(TdsWriter writer, int length, short precision, short scale, Object value) throws TdsException
    {
        unsupported("BINARYTYPE");
    }

    public static void writeChar(TdsWriter writer, int length, short precision, short scale, Object value) throws TdsException
    {
        unsupported("CHARTYPE");
    }

    public static void writeDecimal(TdsWriter writer, int length, short precision, short scale, Object value) throws TdsException
    {
        unsupported("DECIMALTYPE");
    }

    public static void writeSmallDateTime(TdsWriter writer, Object value) throws TdsException
    {
        unsupported("DATETIM4TYPE");
    }

    public static void writeMoney(TdsWriter writer, Object value) throws TdsException
    {
        unsupported("MONEYTYPE");
    }

    public static void writeDateTime(TdsWriter writer, Object value) throws TdsException
    {
        unsupported("DATETIMETYPE");
    }

    public static void writeVariant(TdsWriter writer, int length, short precision, short scale, Object value) throws TdsException
    {
        unsupported("SSVARIANTTYPE");
    }

    public static void writeNText(TdsWriter writer, int length, short precision, short scale, Object value) throws TdsException
    {
        unsupported("NTEXTTYPE");
    }

    public static void writeDecimalN(TdsWriter writer, int length, short precision, short scale, Object value) throws TdsException
    {
        unsupported("DECIMALNTYPE");
    }

    public static void writeMoneyN(TdsWriter writer, int length, short precision, short scale, Object value) throws TdsException
    {
        unsupported("MONEYNTYPE");
    }

    public static void writeDateTimeN(TdsWriter writer, int length, short precision, short scale, Object value) throws TdsException
    {
        unsupported("DATETIMNTYPE");
    }

    public static void writeSmallMoney(TdsWriter writer, Object value) throws TdsException
    {
        unsupported("MONEY4TYPE");
    }
}
