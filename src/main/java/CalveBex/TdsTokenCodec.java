/*
 * Encodes and decodes TDS protocol messages for the server end of a connection. It splits a raw
 * buffer into an eight-byte packet header and a payload, and builds outgoing packets. It writes
 * response tokens (prelogin reply, login acknowledgement, info and error messages, environment
 * changes, column metadata, values, done markers) into a TdsWriter, and parses client requests
 * (prelogin, LOGIN7, SQL batch, RPC, transaction manager) from a TdsReader. Type handling runs
 * through paired switches, writeTypeInfo with readTypeInfo and writeValueByType with
 * readValueByType, which hand off to ValueWriters and TypeReaders; both sides must stay in step
 * for every type code. Field widths often depend on the negotiated version passed as a long, and
 * failures surface as TdsException, mostly with code 0 on write paths and 1 on read paths,
 * carrying the text from StreamException.describe.
 */
package CalveBex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Holds only static methods and static final constants, so calls share no state beyond the reader
 * or writer each one is given; the constants at the end are the byte values the switches compare
 * against.
 */
public class TdsTokenCodec
{

    /**
     * Parses one packet from a raw buffer: eight header bytes in the order type, status,
     * big-endian total length, spid, packet id and window, then the payload. Errors raised while
     * reading are rethrown as a TdsException with code 1.
     */
    public static TdsPacket readPacket(byte data[])
        throws TdsException
    {
        TdsReader reader = new TdsReader(data);
        try
        {
            PacketHeader header = new PacketHeader();
            header.type = (short)reader.readUnsignedByte();
            header.status = (short)reader.readUnsignedByte();
            header.length = reader.readUnsignedShortBE();
            header.spid = reader.readUnsignedShortBE();
            header.packetId = (short)reader.readUnsignedByte();
            header.window = (byte)reader.readUnsignedByte();
            // A declared length larger than the buffer means the packet has not fully arrived, so
            // null is returned instead of an exception and callers must check for null and gather
            // more bytes. Example: a 100-byte buffer whose header says 120 gives null.
            if(header.length > data.length)
                return null;
            TdsPacket packet = new TdsPacket(header);
            // The length field counts the header too, so only header.length - 8 bytes are taken.
            // With a 100-byte buffer and a header length of 50, the payload is 42 bytes and the
            // last 50 bytes of the buffer are left unread.
            packet.payload = reader.readBytes(header.length - 8);
            return packet;
        }
        catch(Exception exception)
        {
            throw new TdsException(1, StreamException.describe(exception));
        }
    }

    /**
     * Builds one outgoing packet: an eight-byte header followed by the first length bytes of data,
     * so data may be a larger buffer than the payload. The window byte is always written as 0.
     */
    public static byte[] buildPacket(short type, short status, short spid, short packetId, byte data[], int length)
    {
        // Only the low byte of the packet id goes on the wire; packetId 300 gives 300 % 256 = 44.
        byte packetNumber = (byte)(packetId % 256);
        byte packet[] = new byte[length + 8];
        packet[0] = (byte)(type & 0xff);
        packet[1] = (byte)(status & 0xff);
        // Bytes 2 and 3 carry the total size, payload plus header, high byte first. Example:
        // length 100 gives 108, written as 0x00 then 0x6C; a total above 65535 keeps only its low
        // 16 bits.
        packet[2] = (byte)(packet.length >>> 8 & 0xff);
        packet[3] = (byte)(0xff & packet.length);
        packet[4] = (byte)(spid >>> 8 & 0xff);
        packet[5] = (byte)(0xff & spid);
        packet[6] = (byte)(packetNumber & 0xff);
        packet[7] = 0;
        System.arraycopy(data, 0, packet, 8, length);
        return packet;
    }

    /**
     * Writes a prelogin reply as an option table followed by the option data. Each table entry is
     * an option byte, a big-endian offset and a big-endian length. Offsets count from the first
     * table byte, so each one equals the table size plus the lengths of all earlier options. The
     * data written after the terminator must appear in the same order and sizes as the entries, or
     * the offsets point at the wrong bytes.
     */
    public static void writePreloginResponse(TdsWriter writer, int version, short subBuild, boolean mars)
        throws TdsException
    {
        try
        {
            // five option entries of five bytes each, plus the terminator byte
            int offset = 5 * 5 + 1;
            writer.writeByte(PRELOGIN_VERSION);
            writer.writeShortBE(offset);
            // Length 6 covers the four-byte version plus the two-byte sub-build written after the
            // terminator, so the next option starts at 26 + 6 = 32.
            writer.writeShortBE(6);
            offset += 6;
            writer.writeByte(PRELOGIN_ENCRYPTION);
            writer.writeShortBE(offset);
            writer.writeShortBE(1);
            offset++;
            // The instance name is sent as its encoded bytes plus one terminating zero byte, which
            // is why instanceLength adds 1 and a single zero is written right after the instance
            // bytes.
            byte instance[] = TdsWriter.encode("", TextEncodings.SINGLE_BYTE);
            int instanceLength = instance.length + 1;
            writer.writeByte(PRELOGIN_INSTOPT);
            writer.writeShortBE(offset);
            writer.writeShortBE(instanceLength);
            // With the encryption byte at offset 32, the instance option sits at 33; if the
            // encoded instance were n bytes, the next offset becomes 34 + n.
            offset += instanceLength;
            writer.writeByte(PRELOGIN_THREADID);
            writer.writeShortBE(offset);
            // The thread id is announced with length 0, so no data is written for it and the MARS
            // entry gets the same offset.
            writer.writeShortBE(0);
            offset += 0;
            writer.writeByte(PRELOGIN_MARS);
            writer.writeShortBE(offset);
            writer.writeShortBE(1);
            // The terminator ends the table; everything after it is option data in table order:
            // version, sub-build, encryption, instance bytes, their zero terminator, then the MARS
            // flag.
            writer.writeByte(PRELOGIN_TERMINATOR);
            writer.writeIntBE(version);
            writer.writeShortBE(subBuild);
            // Encryption is always reported as ENCRYPT_NOT_SUP; the method takes no encryption
            // argument that could change it.
            writer.writeByte(ENCRYPT_NOT_SUP);
            writer.writeBytes(instance);
            writer.writeByte(0);
            // MARS takes one byte: 1 when mars is true, otherwise 0.
            writer.writeByte(mars ? 1 : 0);
        }
        catch(Exception exception)
        {
            throw new TdsException(0, StreamException.describe(exception));
        }
    }

    /**
     * Writes an INFO token. The body is built in a separate writer so its byte count is known
     * before the token byte and two-byte length go to the real writer. Body order: message number,
     * state, severity, message through writeUsVarchar, server and procedure names through
     * writeBVarchar, then the line number.
     */
    public static void writeInfo(TdsWriter writer, long version, int number, byte state, byte severity, String message, String serverName, String procName, int lineNumber)
        throws TdsException
    {
        try
        {
            TdsWriter body = new TdsWriter();
            body.writeInt(number);
            body.writeByte(state);
            body.writeByte(severity);
            ValueWriters.writeUsVarchar(body, message);
            ValueWriters.writeBVarchar(body, serverName);
            ValueWriters.writeBVarchar(body, procName);
            // The line number takes four bytes from TDS_VERSION_72 onward and two bytes before it.
            if(version >= TDS_VERSION_72)
                body.writeInt(lineNumber);
            else
                body.writeShort(lineNumber);
            byte bytes[] = body.toByteArray();
            writer.writeByte(TOKEN_INFO);
            writer.writeShort(bytes.length);
            writer.writeBytes(bytes);
        }
        catch(Exception exception)
        {
            throw new TdsException(0, StreamException.describe(exception));
        }
    }

    /**
     * Writes an ERROR token whose body has exactly the layout writeInfo uses; only the token byte
     * differs, so a layout change to one needs the same change in the other.
     */
    public static void writeError(TdsWriter writer, long version, int number, byte state, byte severity, String message, String serverName, String procName, int lineNumber)
        throws TdsException
    {
        try
        {
            TdsWriter body = new TdsWriter();
            body.writeInt(number);
            body.writeByte(state);
            body.writeByte(severity);
            ValueWriters.writeUsVarchar(body, message);
            ValueWriters.writeBVarchar(body, serverName);
            ValueWriters.writeBVarchar(body, procName);
            if(version >= TDS_VERSION_72)
                body.writeInt(lineNumber);
            else
                body.writeShort(lineNumber);
            byte bytes[] = body.toByteArray();
            writer.writeByte(TOKEN_ERROR);
            writer.writeShort(bytes.length);
            writer.writeBytes(bytes);
        }
        catch(Exception exception)
        {
            throw new TdsException(0, StreamException.describe(exception));
        }
    }

    /**
     * Writes an ENVCHANGE token whose body is the change type, then the new value, then the old
     * value, both through writeBVarchar, so the argument order oldValue, newValue is reversed on
     * the wire. A two-byte body length precedes the body as in writeInfo.
     */
    public static void writeEnvChange(TdsWriter writer, byte type, String oldValue, String newValue)
        throws TdsException
    {
        try
        {
            TdsWriter body = new TdsWriter();
            body.writeByte(type);
            ValueWriters.writeBVarchar(body, newValue);
            ValueWriters.writeBVarchar(body, oldValue);
            byte bytes[] = body.toByteArray();
            writer.writeByte(TOKEN_ENVCHANGE);
            writer.writeShort(bytes.length);
            writer.writeBytes(bytes);
        }
        catch(Exception exception)
        {
            throw new TdsException(0, StreamException.describe(exception));
        }
    }

    /**
     * Binary form of writeEnvChange: the same token and the same order, new value before old, with
     * each value written by writeBVarbyte instead of as text.
     */
    public static void writeEnvChangeBytes(TdsWriter writer, byte type, byte oldValue[], byte newValue[])
        throws TdsException
    {
        try
        {
            TdsWriter body = new TdsWriter();
            body.writeByte(type);
            ValueWriters.writeBVarbyte(body, newValue);
            ValueWriters.writeBVarbyte(body, oldValue);
            byte bytes[] = body.toByteArray();
            writer.writeByte(TOKEN_ENVCHANGE);
            writer.writeShort(bytes.length);
            writer.writeBytes(bytes);
        }
        catch(Exception exception)
        {
            throw new TdsException(0, StreamException.describe(exception));
        }
    }

    /**
     * Writes a LOGINACK token: interface byte, the version as four bytes via writeInt, the program
     * name, then the program version via writeIntBE. The version long is cast to int, so only its
     * low 32 bits are sent.
     */
    public static void writeLoginAck(TdsWriter writer, long version, byte iface, String progName, int progVersion)
        throws TdsException
    {
        try
        {
            TdsWriter body = new TdsWriter();
            body.writeByte(iface);
            body.writeInt((int)version);
            ValueWriters.writeBVarchar(body, progName);
            body.writeIntBE(progVersion);
            byte bytes[] = body.toByteArray();
            writer.writeByte(TOKEN_LOGINACK);
            writer.writeShort(bytes.length);
            writer.writeBytes(bytes);
        }
        catch(Exception exception)
        {
            throw new TdsException(0, StreamException.describe(exception));
        }
    }

    /**
     * Writes a DONE token: token byte, status, current command, then the row count. The token has
     * no length field, so its size is fixed by the version: 13 bytes from TDS_VERSION_72 onward (1
     * + 2 + 2 + 8), 9 bytes before.
     */
    public static void writeDone(TdsWriter writer, long version, short status, short command, long rowCount)
        throws TdsException
    {
        try
        {
            writer.writeByte(TOKEN_DONE);
            writer.writeShort(status);
            writer.writeShort(command);
            // A row count is only sent when the DONE_COUNT bit is set; otherwise zero goes out.
            // Example: status 17 (DONE_MORE with DONE_COUNT) keeps the count, status 1 sends 0.
            if((status & DONE_COUNT) == 0)
                rowCount = 0L;
            // Older versions get a four-byte count, and the int cast keeps only the low 32 bits of
            // counts above Integer.MAX_VALUE.
            if(version >= TDS_VERSION_72)
                writer.writeLong(rowCount);
            else
                writer.writeInt((int)rowCount);
        }
        catch(Exception exception)
        {
            throw new TdsException(0, StreamException.describe(exception));
        }
    }

    /**
     * Writes a collation as five bytes: bits 8 to 39 of collation.toLong() as a big-endian int,
     * then the low byte. readCollation reverses this, so only the low 40 bits of the value survive
     * a round trip. The version argument does not change the layout.
     */
    public static void writeCollation(TdsWriter writer, long version, Collation collation)
        throws TdsException
    {
        try
        {
            long value = collation.toLong();
            byte lowByte = (byte)(value & 0xffL);
            // Example: the value 0x0102030405 is written as 01 02 03 04 and then 05. The mask with
            // ~0L keeps every bit, so the int cast alone drops anything above bit 39.
            writer.writeIntBE((int)(value >>> 8 & ~0L));
            writer.writeByte(lowByte);
        }
        catch(Exception exception)
        {
            throw new TdsException(0, StreamException.describe(exception));
        }
    }

    /**
     * Clamps before writing: precision is held to at most 38 and scale to at most the resulting
     * precision. Example: precision 40 and scale 45 are written as 38 and 38; precision 10 and
     * scale 12 as 10 and 10.
     */
    public static void writePrecisionScale(TdsWriter writer, long version, byte precision, byte scale)
        throws TdsException
    {
        if(precision > 38)
            precision = 38;
        if(scale > precision)
            scale = precision;
        try
        {
            writer.writeByte(precision);
            writer.writeByte(scale);
        }
        catch(Exception exception)
        {
            throw new TdsException(0, StreamException.describe(exception));
        }
    }

    /**
     * Unpacks a TypeInfo and narrows its fields: length to short, precision and scale to byte. The
     * length cast keeps the low 16 bits, so 65535 becomes -1.
     */
    public static void writeTypeInfo(TdsWriter writer, long version, TypeInfo typeInfo)
        throws TdsException
    {
        writeTypeInfo(writer, version, typeInfo.type, (short)typeInfo.length, (byte)typeInfo.precision, (byte)typeInfo.scale, typeInfo.collation);
    }

    /**
     * Writes the type metadata that precedes a value: the type byte, then whatever that type
     * needs. Each case writes exactly what readTypeInfo reads for the same code, so a change on
     * one side must be made on the other. Every failure, including the unsupported-type errors
     * raised inside the switch, ends as a TdsException with code 0.
     */
    public static void writeTypeInfo(TdsWriter writer, long version, byte type, short length, byte precision, byte scale, Collation collation)
        throws TdsException
    {
        try
        {
            switch(type)
            {
            // Variable-length binary types carry a two-byte maximum length and no collation.
            case TYPE_BIGVARBINARY:
                writer.writeByte(type);
                writer.writeShort(length);
                break;

            // Character types carry a five-byte collation after the length, written by
            // writeCollation.
            case TYPE_BIGVARCHAR:
                writer.writeByte(type);
                writer.writeShort(length);
                writeCollation(writer, version, collation);
                break;

            case TYPE_BIGBINARY:
                writer.writeByte(type);
                writer.writeShort(length);
                break;

            case TYPE_BIGCHAR:
                writer.writeByte(type);
                writer.writeShort(length);
                writeCollation(writer, version, collation);
                break;

            case TYPE_NVARCHAR:
                writer.writeByte(type);
                writer.writeShort(length);
                writeCollation(writer, version, collation);
                break;

            case TYPE_NCHAR:
                writer.writeByte(type);
                writer.writeShort(length);
                writeCollation(writer, version, collation);
                break;

            // These type codes are refused for metadata, although writeValueByType still has value
            // writers for them.
            case TYPE_UDT:
                throw new TdsException(0, ErrorMessages.unsupportedType("UDTTYPE"));

            case TYPE_XML:
                throw new TdsException(0, ErrorMessages.unsupportedType("XMLTYPE"));

            // Fixed-size types are described by the type byte alone, so nothing follows it.
            case TYPE_NULL:
            case TYPE_INT1:
            case TYPE_BIT:
            case TYPE_INT2:
            case TYPE_INT4:
            case TYPE_DATETIM4:
            case TYPE_FLT4:
            case TYPE_MONEY:
            case TYPE_DATETIME:
            case TYPE_FLT8:
            case TYPE_MONEY4:
            case TYPE_INT8:
                writer.writeByte(type);
                break;

            case TYPE_IMAGE:
                throw new TdsException(0, ErrorMessages.unsupportedType("IMAGETYPE"));

            // TEXT and NTEXT announce fixed large lengths, Integer.MAX_VALUE and 2147483646;
            // readValueOrNull checks for exactly these values to decide whether a text pointer and
            // timestamp precede the data.
            case TYPE_TEXT:
                writer.writeByte(type);
                writer.writeInt(Integer.MAX_VALUE);
                writeCollation(writer, version, collation);
                break;

            // One-byte length types: the length, already narrowed to short, is narrowed again to
            // its low byte.
            case TYPE_GUID:
                writer.writeByte(type);
                writer.writeByte((byte)length);
                break;

            case TYPE_VARBINARY:
                throw new TdsException(0, ErrorMessages.unsupportedType("VARBINARYTYPE"));

            case TYPE_INTN:
                writer.writeByte(type);
                writer.writeByte((byte)length);
                break;

            case TYPE_VARCHAR:
                throw new TdsException(0, ErrorMessages.unsupportedType("VARCHARTYPE"));

            // DATEN has no length field; its size is implied by the type.
            case TYPE_DATEN:
                writer.writeByte(type);
                break;

            // Time types send only the scale; the reader derives the value's byte length from it
            // through lengthForScale.
            case TYPE_TIMEN:
                writer.writeByte(type);
                writer.writeByte(scale);
                break;

            case TYPE_DATETIME2N:
                writer.writeByte(type);
                writer.writeByte(scale);
                break;

            case TYPE_DATETIMEOFFSETN:
                throw new TdsException(0, ErrorMessages.unsupportedType("DATETIMEOFFSETNTYPE"));

            case TYPE_BINARY:
                throw new TdsException(0, ErrorMessages.unsupportedType("BINARYTYPE"));

            case TYPE_CHAR:
                throw new TdsException(0, ErrorMessages.unsupportedType("CHARTYPE"));

            case TYPE_DECIMAL:
                throw new TdsException(0, ErrorMessages.unsupportedType("DECIMALTYPE"));

            case TYPE_NUMERIC:
                throw new TdsException(0, ErrorMessages.unsupportedType("NUMERICTYPE"));

            // SSVARIANT carries a fixed four-byte length of 8009 rather than the TypeInfo length.
            case TYPE_SSVARIANT:
                writer.writeByte(type);
                writer.writeInt(8009);
                break;

            case TYPE_NTEXT:
                writer.writeByte(type);
                writer.writeInt(2147483646);
                writeCollation(writer, version, collation);
                break;

            case TYPE_BITN:
                writer.writeByte(type);
                writer.writeByte(length);
                break;

            // Decimal types send a length byte and then precision and scale, which
            // writePrecisionScale may clamp, so the written pair can differ from the one passed
            // in.
            case TYPE_DECIMALN:
            case TYPE_NUMERICN:
                writer.writeByte(type);
                writer.writeByte(length);
                writePrecisionScale(writer, version, precision, scale);
                break;

            case TYPE_FLTN:
                writer.writeByte(type);
                writer.writeByte(length);
                break;

            case TYPE_MONEYN:
                writer.writeByte(type);
                writer.writeByte(length);
                break;

            case TYPE_DATETIMN:
                writer.writeByte(type);
                writer.writeByte(length);
                break;

            // Any type code not listed is rejected with an unknown-type error.
            default:
                throw new TdsException(0, ErrorMessages.unknownType(type));
            }
        }
        catch(Exception exception)
        {
            throw new TdsException(0, StreamException.describe(exception));
        }
    }

    /**
     * Unpacks a TypeInfo like the writeTypeInfo overload does, with the same narrowing of length,
     * precision and scale.
     */
    public static void writeColumnData(TdsWriter writer, long version, String tableNames[], String name, int userType, TypeInfo typeInfo, short flags)
        throws TdsException
    {
        writeColumnData(writer, version, tableNames, name, userType, typeInfo.type, (short)typeInfo.length, (byte)typeInfo.precision, (byte)typeInfo.scale, flags, typeInfo.collation);
    }

    /**
     * Writes one column's entry of column metadata: user type, flags, type info, table name parts
     * for text and image types, then the column name. readColMetadata reads the same sequence for
     * each column, so the two must change together.
     */
    public static void writeColumnData(TdsWriter writer, long version, String tableNames[], String name, int userType, byte type, short length, byte precision, byte scale, short flags, 
            Collation collation)
        throws TdsException
    {
        try
        {
            // The user type takes four bytes from TDS_VERSION_72 onward and two bytes before.
            if(version >= TDS_VERSION_72)
                writer.writeInt(userType);
            else
                writer.writeShort(userType);
            writer.writeShort(flags);
            writeTypeInfo(writer, version, type, length, precision, scale, collation);
            switch(type)
            {
            case TYPE_IMAGE:
            case TYPE_TEXT:
            case TYPE_NTEXT:
                // A null tableNames array writes a part count of 0 and no names.
                int count = tableNames != null ? tableNames.length : 0;
                writer.writeByte(count);
                for(int index = 0; index < count; index++)
                    ValueWriters.writeUsVarchar(writer, tableNames[index]);

                break;

            default:
                break;
            }
            ValueWriters.writeBVarchar(writer, name);
        }
        catch(Exception exception)
        {
            throw new TdsException(0, StreamException.describe(exception));
        }
    }

    /**
     * Writes a TABNAME token whose body is a count byte followed by each name through
     * writeUsVarchar, with a two-byte body length before it. Versions below TDS_VERSION_71 raise
     * an error.
     */
    public static void writeTableNames(TdsWriter writer, long version, String names[])
        throws TdsException
    {
        try
        {
            writer.writeByte(TOKEN_TABNAME);
            if(version < TDS_VERSION_71)
                throw new TdsException(0, ErrorMessages.unsupportedBefore("write TABNAME", "<7.1"));
            TdsWriter body = new TdsWriter();
            body.writeByte(names.length);
            String nameList[] = names;
            for(int i = 0; i < nameList.length; i++)
            {
                String name = nameList[i];
                ValueWriters.writeUsVarchar(body, name);
            }

            byte bytes[] = body.toByteArray();
            writer.writeShort(bytes.length);
            writer.writeBytes(bytes);
        }
        catch(Exception exception)
        {
            throw new TdsException(0, StreamException.describe(exception));
        }
    }

    /**
     * Writes a COLINFO token with one three-byte entry per status: the one-based column number,
     * table number 1, and the status. Example: three statuses give entries (1,1,s0), (2,1,s1),
     * (3,1,s2) and a body length of 9. Column numbers are cast to byte, so only their low eight
     * bits are kept.
     */
    public static void writeColInfo(TdsWriter writer, byte statuses[])
        throws TdsException
    {
        try
        {
            writer.writeByte(TOKEN_COLINFO);
            TdsWriter body = new TdsWriter();
            for(int i = 0; i < statuses.length; i++)
                writeColInfoEntry(body, (byte)(i + 1), (byte)1, statuses[i]);

            byte bytes[] = body.toByteArray();
            writer.writeShort(bytes.length);
            writer.writeBytes(bytes);
        }
        catch(Exception exception)
        {
            throw new TdsException(0, StreamException.describe(exception));
        }
    }

    /**
     * Writes the three bytes of one COLINFO entry in argument order; writeColInfo passes column
     * number, table number and status.
     */
    public static void writeColInfoEntry(TdsWriter writer, byte first, byte second, byte third)
        throws TdsException
    {
        try
        {
            writer.writeByte(first);
            writer.writeByte(second);
            writer.writeByte(third);
        }
        catch(Exception exception)
        {
            throw new TdsException(0, StreamException.describe(exception));
        }
    }

    /**
     * Writes a DONEINPROC token with the DONE layout; unlike writeDone, the row count is sent as
     * given even when DONE_COUNT is clear.
     */
    public static void writeDoneInProc(TdsWriter writer, long version, short status, short command, long rowCount)
        throws TdsException
    {
        try
        {
            writer.writeByte(TOKEN_DONEINPROC);
            writer.writeShort(status);
            writer.writeShort(command);
            if(version >= TDS_VERSION_72)
                writer.writeLong(rowCount);
            else
                writer.writeInt((int)rowCount);
        }
        catch(Exception exception)
        {
            throw new TdsException(0, StreamException.describe(exception));
        }
    }

    /**
     * Writes a RETURNSTATUS token: the token byte and a four-byte value, with no length field.
     */
    public static void writeReturnStatus(TdsWriter writer, int value)
        throws TdsException
    {
        try
        {
            writer.writeByte(TOKEN_RETURNSTATUS);
            writer.writeInt(value);
        }
        catch(Exception exception)
        {
            throw new TdsException(0, StreamException.describe(exception));
        }
    }

    /**
     * Writes a RETURNVALUE token: ordinal, parameter name, status, user type (four bytes from
     * TDS_VERSION_72, else two), flags, type info, then the value itself.
     */
    public static void writeReturnValue(TdsWriter writer, long version, short ordinal, String name, byte status, int userType, short flags, TypeInfo typeInfo, Object value)
        throws TdsException
    {
        try
        {
            writer.writeByte(TOKEN_RETURNVALUE);
            writer.writeShort(ordinal);
            ValueWriters.writeBVarchar(writer, name);
            writer.writeByte(status);
            if(version >= TDS_VERSION_72)
                writer.writeInt(userType);
            else
                writer.writeShort(userType);
            writer.writeShort(flags);
            writeTypeInfo(writer, version, typeInfo);
            // The value goes through writeColumnValue, which adds no text pointer or timestamp,
            // unlike writeValue.
            writeColumnValue(writer, version, typeInfo, value);
        }
        catch(Exception exception)
        {
            throw new TdsException(0, StreamException.describe(exception));
        }
    }

    /**
     * Writes a text pointer: a length byte of 16 and then sixteen zero bytes, 17 bytes in all;
     * skipLengthPrefixed consumes exactly this shape on the read side.
     */
    public static void writeTextPointer(TdsWriter writer)
        throws TdsException
    {
        try
        {
            writer.writeByte(16);
            writer.writeBytes(new byte[16]);
        }
        catch(Exception exception)
        {
            throw new TdsException(0, StreamException.describe(exception));
        }
    }

    /**
     * Writes an eight-byte zero-filled timestamp, the part skipEightBytes consumes on the read
     * side.
     */
    public static void writeTextTimestamp(TdsWriter writer)
        throws TdsException
    {
        try
        {
            writer.writeBytes(new byte[8]);
        }
        catch(Exception exception)
        {
            throw new TdsException(0, StreamException.describe(exception));
        }
    }

    /**
     * Writes a value with the prefix text and image types need: for a non-null IMAGE, TEXT or
     * NTEXT value, a text pointer and timestamp, 25 bytes, come first. Other types go straight to
     * writeValueByType.
     */
    public static void writeValue(TdsWriter writer, long version, byte type, Collation collation, int length, short precision, short scale, Object value)
        throws TdsException
    {
        switch(type)
        {
        case TYPE_IMAGE:
        case TYPE_TEXT:
        case TYPE_NTEXT:
            // A null value gets no pointer or timestamp, and writeValueByType alone encodes it.
            if(value != null)
            {
                writeTextPointer(writer);
                writeTextTimestamp(writer);
            }
            break;
        }
        writeValueByType(writer, version, type, collation, length, precision, scale, value);
    }

    /**
     * Writes a value by its TypeInfo with no text pointer prefix; writeReturnValue uses this form.
     */
    public static void writeColumnValue(TdsWriter writer, long version, TypeInfo typeInfo, Object value)
        throws TdsException
    {
        writeValueByType(writer, version, typeInfo.type, typeInfo.collation, typeInfo.length, typeInfo.precision, typeInfo.scale, value);
    }

    /**
     * Dispatches on the type code to the matching ValueWriters method, passing only the size
     * arguments that writer takes. Every type code handled by writeTypeInfo has a value writer
     * here, including those writeTypeInfo refuses.
     */
    public static void writeValueByType(TdsWriter writer, long version, byte type, Collation collation, int length, short precision, short scale, Object value)
        throws TdsException
    {
        try
        {
            switch(type)
            {
            case TYPE_BIGVARBINARY:
                ValueWriters.writeBigVarBinary(writer, version, length, precision, scale, value);
                break;

            case TYPE_BIGVARCHAR:
                ValueWriters.writeBigVarChar(writer, version, collation, length, precision, scale, value);
                break;

            case TYPE_BIGBINARY:
                ValueWriters.writeBigBinary(writer, length, precision, scale, value);
                break;

            case TYPE_BIGCHAR:
                ValueWriters.writeBigChar(writer, collation, length, precision, scale, value);
                break;

            case TYPE_NVARCHAR:
                ValueWriters.writeNVarChar(writer, version, length, precision, scale, value);
                break;

            case TYPE_NCHAR:
                ValueWriters.writeNChar(writer, length, precision, scale, value);
                break;

            case TYPE_UDT:
                ValueWriters.writeUdt(writer, length, precision, scale, value);
                break;

            case TYPE_XML:
                ValueWriters.writeXml(writer, length, precision, scale, value);
                break;

            case TYPE_NULL:
                ValueWriters.writeNull(writer, value);
                break;

            case TYPE_IMAGE:
                ValueWriters.writeImage(writer, length, precision, scale, value);
                break;

            case TYPE_TEXT:
                ValueWriters.writeText(writer, collation, length, precision, scale, value);
                break;

            case TYPE_GUID:
                ValueWriters.writeGuid(writer, value);
                break;

            case TYPE_VARBINARY:
                ValueWriters.writeVarBinary(writer, length, precision, scale, value);
                break;

            case TYPE_INTN:
                ValueWriters.writeIntN(writer, length, precision, scale, value);
                break;

            case TYPE_VARCHAR:
                ValueWriters.writeVarChar(writer, length, precision, scale, value);
                break;

            case TYPE_DATEN:
                ValueWriters.writeDateN(writer, value);
                break;

            case TYPE_TIMEN:
                ValueWriters.writeTimeN(writer, length, scale, value);
                break;

            case TYPE_DATETIME2N:
                ValueWriters.writeDateTime2N(writer, length, scale, value);
                break;

            case TYPE_DATETIMEOFFSETN:
                ValueWriters.writeDateTimeOffsetN(writer, length, precision, scale, value);
                break;

            case TYPE_BINARY:
                ValueWriters.writeBinary(writer, length, precision, scale, value);
                break;

            case TYPE_CHAR:
                ValueWriters.writeChar(writer, length, precision, scale, value);
                break;

            case TYPE_INT1:
                ValueWriters.writeInt1(writer, value);
                break;

            case TYPE_BIT:
                ValueWriters.writeBit(writer, value);
                break;

            case TYPE_INT2:
                ValueWriters.writeInt2(writer, value);
                break;

            case TYPE_DECIMAL:
            case TYPE_NUMERIC:
                ValueWriters.writeDecimal(writer, length, precision, scale, value);
                break;

            case TYPE_INT4:
                ValueWriters.writeInt4(writer, value);
                break;

            case TYPE_DATETIM4:
                ValueWriters.writeSmallDateTime(writer, value);
                break;

            case TYPE_FLT4:
                ValueWriters.writeReal(writer, value);
                break;

            case TYPE_MONEY:
                ValueWriters.writeMoney(writer, value);
                break;

            case TYPE_DATETIME:
                ValueWriters.writeDateTime(writer, value);
                break;

            case TYPE_FLT8:
                ValueWriters.writeFloat(writer, value);
                break;

            case TYPE_SSVARIANT:
                ValueWriters.writeVariant(writer, length, precision, scale, value);
                break;

            case TYPE_NTEXT:
                ValueWriters.writeNText(writer, length, precision, scale, value);
                break;

            case TYPE_BITN:
                ValueWriters.writeBitN(writer, length, value);
                break;

            case TYPE_DECIMALN:
            case TYPE_NUMERICN:
                ValueWriters.writeDecimalN(writer, length, precision, scale, value);
                break;

            case TYPE_FLTN:
                ValueWriters.writeFloatN(writer, length, precision, scale, value);
                break;

            case TYPE_MONEYN:
                ValueWriters.writeMoneyN(writer, length, precision, scale, value);
                break;

            case TYPE_DATETIMN:
                ValueWriters.writeDateTimeN(writer, length, precision, scale, value);
                break;

            case TYPE_MONEY4:
                ValueWriters.writeSmallMoney(writer, value);
                break;

            case TYPE_INT8:
                ValueWriters.writeInt8(writer, value);
                break;

            // An unknown type code writes nothing and raises no error.
            default:
                break;
            }
        }
        catch(Exception exception)
        {
            throw new TdsException(0, StreamException.describe(exception));
        }
    }

    /**
     * Writes a DONEPROC token with the same layout as writeDoneInProc, the row count sent as
     * given.
     */
    public static void writeDoneProc(TdsWriter writer, long version, short status, short command, long rowCount)
        throws TdsException
    {
        try
        {
            writer.writeByte(TOKEN_DONEPROC);
            writer.writeShort(status);
            writer.writeShort(command);
            if(version >= TDS_VERSION_72)
                writer.writeLong(rowCount);
            else
                writer.writeInt((int)rowCount);
        }
        catch(Exception exception)
        {
            throw new TdsException(0, StreamException.describe(exception));
        }
    }

    /**
     * Parses a prelogin message. The option table at the start is walked entry by entry until the
     * terminator; for each option the reader jumps to its offset, reads the data and returns to
     * the table. Offsets are passed straight to setPosition.
     */
    public static PreloginResponse readPrelogin(TdsReader reader)
        throws TdsException
    {
        try
        {
            PreloginResponse response = new PreloginResponse();
            do
            {
                byte option;
                // The unsigned byte is cast back to byte before comparing, because the terminator
                // constant is -1: a raw 255 becomes -1 and matches.
                if((option = (byte)reader.readUnsignedByte()) == PRELOGIN_TERMINATOR)
                    break;
                int offset = reader.readUnsignedShortBE();
                int length = reader.readUnsignedShortBE();
                try
                {
                    // mark and the reset in finally bring the reader back to just after this
                    // entry's offset and length, so the next table entry is read in place whether
                    // or not the option data was read.
                    reader.mark();
                    reader.setPosition(offset);
                    // An option with length 0, or whose offset leaves nothing to read, is skipped
                    // and its fields keep their defaults.
                    if(length > 0 && reader.hasRemaining())
                        if(option == PRELOGIN_VERSION)
                        {
                            response.version = reader.readUnsignedIntBE();
                            response.subBuild = (short)reader.readUnsignedShortBE();
                        } else
                        if(option == PRELOGIN_ENCRYPTION)
                            response.encryption = (byte)reader.readUnsignedByte();
                        else
                        if(option == PRELOGIN_INSTOPT)
                            response.instance = reader.readString(length - 1);
                        else
                        if(option == PRELOGIN_THREADID)
                            response.threadId = reader.readUnsignedIntBE();
                        else
                        if(option == PRELOGIN_MARS)
                            response.mars = (byte)reader.readUnsignedByte();
                        else
                        if(option == PRELOGIN_TRACEID)
                        {
                            // The trace option is read as 16 bytes of connection id then 20 bytes
                            // of activity id, 36 bytes in all.
                            reader.readFully(response.connectionId, 16);
                            reader.readFully(response.activityId, 20);
                        } else
                        if(option == PRELOGIN_FEDAUTHREQUIRED)
                            response.fedAuthRequired = (byte)reader.readUnsignedByte();
                        else
                        if(option == PRELOGIN_NONCE)
                            reader.readFully(response.nonce, 32);
                        else
                            throw new TdsException(1, ErrorMessages.unknownOption(option));
                }
                finally
                {
                    reader.reset();
                }
            } while(true);
            return response;
        }
        catch(Exception exception)
        {
            throw new TdsException(1, StreamException.describe(exception));
        }
    }

    /**
     * Parses a LOGIN7 body. A fixed part comes first: length, version (the only field read
     * big-endian), packet size, client version, process id, connection id, four flag bytes, time
     * zone and locale id. Then offset and length pairs each locate one variable field elsewhere in
     * the message; they must be read in this exact order, since each readUnsignedShort call
     * advances through the fixed table.
     */
    public static LoginRecord readLogin7(TdsReader reader)
        throws TdsException
    {
        try
        {
            LoginRecord login = new LoginRecord();
            login.length = reader.readInt();
            login.tdsVersion = reader.readUnsignedIntBE();
            login.packetSize = reader.readInt();
            login.clientVersion = reader.readInt();
            login.clientProcessId = reader.readInt();
            login.connectionId = reader.readInt();
            login.optionFlags1 = (byte)reader.readUnsignedByte();
            login.optionFlags2 = (byte)reader.readUnsignedByte();
            login.typeFlags = (byte)reader.readUnsignedByte();
            login.optionFlags3 = (byte)reader.readUnsignedByte();
            // Four bytes are read for the time zone, but the cast keeps only their low byte.
            login.clientTimeZone = (byte)reader.readInt();
            reader.readFully(login.clientLcid, 4);
            int offset = reader.readUnsignedShort();
            int length = reader.readUnsignedShort();
            login.hostName = TypeReaders.readStringAt(reader, offset, length);
            offset = reader.readUnsignedShort();
            length = reader.readUnsignedShort();
            login.userName = TypeReaders.readStringAt(reader, offset, length);
            offset = reader.readUnsignedShort();
            length = reader.readUnsignedShort();
            login.password = TypeReaders.readPasswordAt(reader, offset, length);
            offset = reader.readUnsignedShort();
            length = reader.readUnsignedShort();
            login.appName = TypeReaders.readStringAt(reader, offset, length);
            offset = reader.readUnsignedShort();
            length = reader.readUnsignedShort();
            login.serverName = TypeReaders.readStringAt(reader, offset, length);
            // One offset and length pair between the server name and the client interface is read
            // and discarded, which keeps the following pairs aligned.
            reader.readUnsignedShort();
            reader.readUnsignedShort();
            offset = reader.readUnsignedShort();
            length = reader.readUnsignedShort();
            login.clientInterface = TypeReaders.readStringAt(reader, offset, length);
            offset = reader.readUnsignedShort();
            length = reader.readUnsignedShort();
            login.language = TypeReaders.readStringAt(reader, offset, length);
            offset = reader.readUnsignedShort();
            length = reader.readUnsignedShort();
            login.database = TypeReaders.readStringAt(reader, offset, length);
            // Six raw bytes of client id sit in the fixed table between the database pair and the
            // SSPI pair, rather than behind an offset.
            reader.readFully(login.clientId, 6);
            offset = reader.readUnsignedShort();
            length = reader.readUnsignedShort();
            login.sspi = TypeReaders.readBytesAt(reader, offset, length);
            offset = reader.readUnsignedShort();
            length = reader.readUnsignedShort();
            login.attachDbFile = TypeReaders.readStringAt(reader, offset, length);
            offset = reader.readUnsignedShort();
            length = reader.readUnsignedShort();
            login.changePassword = TypeReaders.readPasswordAt(reader, offset, length);
            // The last field is a four-byte SSPI length read after all the pairs.
            login.sspiLength = reader.readInt();
            return login;
        }
        catch(Exception exception)
        {
            throw new TdsException(1, StreamException.describe(exception));
        }
    }

    /**
     * Parses a SQL batch: the headers block first, then all remaining bytes as Unicode text.
     */
    public static SqlBatch readSqlBatch(TdsReader reader)
        throws TdsException
    {
        try
        {
            SqlBatch batch = new SqlBatch();
            batch.headers = readAllHeaders(reader);
            // The reader is moved to the headers' total length rather than relying on how much
            // readAllHeaders consumed, which passes over any headers it did not parse. Example:
            // one transaction header gives a total of 22 (4 + 4 + 2 + 8 + 4), so the text starts
            // at 22.
            reader.setPosition(batch.headers.totalLength);
            batch.text = reader.readRemainingUnicode();
            return batch;
        }
        catch(Exception exception)
        {
            throw new TdsException(1, StreamException.describe(exception));
        }
    }

    /**
     * Parses an RPC request: headers, a procedure given either by id or by name, option flags,
     * then parameters until the input runs out.
     */
    public static RpcRequest readRpcRequest(TdsReader reader, long version)
        throws TdsException
    {
        try
        {
            RpcRequest request = new RpcRequest();
            request.headers = readAllHeaders(reader);
            reader.setPosition(request.headers.totalLength);
            // The first two bytes are peeked: PROC_ID_SWITCH means a two-byte procedure id
            // follows; anything else is the start of a name read by readUsVarchar, so the reader
            // is reset to let it read those bytes again.
            reader.mark();
            byte marker[] = reader.readBytes(2);
            if(marker[0] == PROC_ID_SWITCH[0] && marker[1] == PROC_ID_SWITCH[1])
                request.procId = (short)reader.readUnsignedShort();
            else
            {
                reader.reset();
                request.procName = TypeReaders.readUsVarchar(reader);
            }
            request.optionFlags = (short)reader.readUnsignedShort();
            Vector vector = new Vector();
            // Parameters are read one after another while bytes remain, so any trailing bytes must
            // form whole parameters; an empty tail gives an empty array, not null.
            for(; reader.hasRemaining(); vector.add(readRpcParameter(reader, version)));
            request.parameters = new RpcParameter[vector.size()];
            request.parameters = (RpcParameter[])vector.toArray(request.parameters);
            return request;
        }
        catch(Exception exception)
        {
            throw new TdsException(1, StreamException.describe(exception));
        }
    }

    /**
     * Parses one RPC parameter: name, status byte, then type info and value unless the marker says
     * none follow, in which case typeInfo and value stay unset.
     */
    public static RpcParameter readRpcParameter(TdsReader reader, long version)
        throws TdsException
    {
        try
        {
            RpcParameter parameter = new RpcParameter();
            parameter.name = TypeReaders.readBVarchar(reader);
            parameter.status = (byte)reader.readUnsignedByte();
            boolean noTypeInfo = false;
            // The marker is only checked from TDS_VERSION_73A onward; on older versions that byte
            // is always taken as the start of the type info.
            if(version >= TDS_VERSION_73A)
            {
                // a NO_TYPE_INFO_MARKER byte means neither type info nor value follows
                reader.mark();
                noTypeInfo = (byte)reader.readUnsignedByte() == NO_TYPE_INFO_MARKER;
                if(!noTypeInfo)
                    reader.reset();
            }
            if(!noTypeInfo)
            {
                parameter.typeInfo = readTypeInfo(reader, version);
                // The value is read with readValueOrNull so that text, ntext and image parameters
                // can be null or carry a text pointer.
                parameter.value = readValueOrNull(reader, version, parameter.typeInfo.type, parameter.typeInfo.collation, parameter.typeInfo.length, parameter.typeInfo.precision, parameter.typeInfo.scale);
            }
            return parameter;
        }
        catch(Exception exception)
        {
            throw new TdsException(1, StreamException.describe(exception));
        }
    }

    /**
     * Reads type metadata in the layout writeTypeInfo writes, filling length, collation, precision
     * and scale as the type needs; fields a type does not carry keep the TypeInfo defaults.
     */
    public static TypeInfo readTypeInfo(TdsReader reader, long version)
        throws TdsException
    {
        try
        {
            TypeInfo typeInfo = new TypeInfo();
            // The cast turns codes from 128 up into negative bytes so they match constants such as
            // TYPE_NVARCHAR, which is -25, the unsigned byte 231.
            byte type = (byte)reader.readUnsignedByte();
            typeInfo.type = type;
            switch(type)
            {
            case TYPE_BIGVARBINARY:
                typeInfo.length = reader.readUnsignedShort();
                break;

            case TYPE_BIGVARCHAR:
                typeInfo.length = reader.readUnsignedShort();
                typeInfo.collation = readCollation(reader, version);
                break;

            case TYPE_BIGBINARY:
                typeInfo.length = reader.readUnsignedShort();
                break;

            case TYPE_BIGCHAR:
                typeInfo.length = reader.readUnsignedShort();
                typeInfo.collation = readCollation(reader, version);
                break;

            case TYPE_NVARCHAR:
                typeInfo.length = reader.readUnsignedShort();
                typeInfo.collation = readCollation(reader, version);
                break;

            case TYPE_NCHAR:
                typeInfo.length = reader.readUnsignedShort();
                typeInfo.collation = readCollation(reader, version);
                break;

            case TYPE_UDT:
                throw new TdsException(0, ErrorMessages.unsupportedType("UDTTYPE"));

            case TYPE_XML:
                throw new TdsException(0, ErrorMessages.unsupportedType("XMLTYPE"));

            case TYPE_NULL:
            case TYPE_INT1:
            case TYPE_BIT:
            case TYPE_INT2:
            case TYPE_INT4:
            case TYPE_DATETIM4:
            case TYPE_FLT4:
            case TYPE_MONEY:
            case TYPE_DATETIME:
            case TYPE_FLT8:
            case TYPE_MONEY4:
            case TYPE_INT8:
                break;

            case TYPE_IMAGE:
                throw new TdsException(0, ErrorMessages.unsupportedType("IMAGETYPE"));

            // TEXT and NTEXT read a four-byte length, which readValueOrNull later compares with
            // the values writeTypeInfo sends.
            case TYPE_TEXT:
                typeInfo.length = reader.readInt();
                typeInfo.collation = readCollation(reader, version);
                break;

            case TYPE_GUID:
                typeInfo.length = reader.readUnsignedByte();
                break;

            case TYPE_VARBINARY:
                throw new TdsException(0, ErrorMessages.unsupportedType("VARBINARYTYPE"));

            case TYPE_INTN:
                typeInfo.length = reader.readUnsignedByte();
                break;

            case TYPE_VARCHAR:
                throw new TdsException(0, ErrorMessages.unsupportedType("VARCHARTYPE"));

            case TYPE_DATEN:
                break;

            // Only the scale is on the wire and the value length is derived from it. Example:
            // scale 7 gives length 5 for TIMEN and 8 for DATETIME2N.
            case TYPE_TIMEN:
                typeInfo.scale = (short)reader.readUnsignedByte();
                typeInfo.length = lengthForScale(type, (byte)typeInfo.scale);
                break;

            case TYPE_DATETIME2N:
                typeInfo.scale = (short)reader.readUnsignedByte();
                typeInfo.length = lengthForScale(type, (byte)typeInfo.scale);
                break;

            case TYPE_DATETIMEOFFSETN:
                throw new TdsException(0, ErrorMessages.unsupportedType("DATETIMEOFFSETNTYPE"));

            case TYPE_BINARY:
                throw new TdsException(0, ErrorMessages.unsupportedType("BINARYTYPE"));

            case TYPE_CHAR:
                throw new TdsException(0, ErrorMessages.unsupportedType("CHARTYPE"));

            case TYPE_DECIMAL:
                throw new TdsException(0, ErrorMessages.unsupportedType("DECIMALTYPE"));

            case TYPE_NUMERIC:
                throw new TdsException(0, ErrorMessages.unsupportedType("NUMERICTYPE"));

            // SSVARIANT carries a four-byte length and no collation.
            case TYPE_SSVARIANT:
                typeInfo.length = reader.readInt();
                break;

            case TYPE_NTEXT:
                typeInfo.length = reader.readInt();
                typeInfo.collation = readCollation(reader, version);
                break;

            case TYPE_BITN:
                typeInfo.length = reader.readUnsignedByte();
                break;

            // Precision and scale are stored as read, without the clamping writePrecisionScale
            // applies.
            case TYPE_DECIMALN:
                typeInfo.length = reader.readUnsignedByte();
                typeInfo.precision = (short)reader.readUnsignedByte();
                typeInfo.scale = (short)reader.readUnsignedByte();
                break;

            case TYPE_NUMERICN:
                typeInfo.length = reader.readUnsignedByte();
                typeInfo.precision = (short)reader.readUnsignedByte();
                typeInfo.scale = (short)reader.readUnsignedByte();
                break;

            case TYPE_FLTN:
                typeInfo.length = reader.readUnsignedByte();
                break;

            case TYPE_MONEYN:
                typeInfo.length = reader.readUnsignedByte();
                break;

            case TYPE_DATETIMN:
                typeInfo.length = reader.readUnsignedByte();
                break;

            // Any type code not listed is rejected with an unknown-type error.
            default:
                throw new TdsException(0, ErrorMessages.unknownType(type));
            }
            return typeInfo;
        }
        catch(Exception exception)
        {
            throw new TdsException(1, StreamException.describe(exception));
        }
    }

    /**
     * Reads a value using the fields of a TypeInfo; it does not skip text pointers, which
     * readValueOrNull does.
     */
    public static Object readValue(TdsReader reader, long version, TypeInfo typeInfo)
        throws TdsException
    {
        return readValueByType(reader, version, typeInfo.type, typeInfo.collation, typeInfo.length, typeInfo.precision, typeInfo.scale);
    }

    /**
     * Dispatches on the type code to the matching TypeReaders method. BIGVARBINARY, NVARCHAR,
     * TIMEN, DATETIME2N, DECIMALN and NUMERICN use the size arguments; BIGVARCHAR, BIGCHAR and
     * TEXT use the collation.
     */
    public static Object readValueByType(TdsReader reader, long version, byte type, Collation collation, int length, short precision, short scale)
        throws TdsException
    {
        try
        {
            switch(type)
            {
            case TYPE_BIGVARBINARY:
                return TypeReaders.readBigVarBinary(reader, version, length);

            case TYPE_BIGVARCHAR:
                return TypeReaders.readBigVarChar(reader, collation);

            case TYPE_BIGBINARY:
                return TypeReaders.readBigBinary(reader);

            case TYPE_BIGCHAR:
                return TypeReaders.readBigChar(reader, collation);

            case TYPE_NVARCHAR:
                // NVARCHAR(MAX), as a client sends an output parameter, comes in PLP form
                if(version >= TDS_VERSION_72 && length == 65535)
                    return readPlpUnicode(reader);
                return TypeReaders.readNVarChar(reader);

            case TYPE_NCHAR:
                return TypeReaders.readNChar(reader);

            case TYPE_UDT:
                return TypeReaders.readUdt(reader);

            case TYPE_XML:
                return TypeReaders.readXml(reader);

            case TYPE_NULL:
                return TypeReaders.readNull(reader);

            case TYPE_IMAGE:
                return TypeReaders.readImage(reader);

            case TYPE_TEXT:
                return TypeReaders.readText(reader, collation);

            case TYPE_GUID:
                return TypeReaders.readGuid(reader);

            case TYPE_VARBINARY:
                return TypeReaders.readVarBinary(reader);

            case TYPE_INTN:
                return TypeReaders.readIntN(reader);

            case TYPE_VARCHAR:
                return TypeReaders.readVarChar(reader);

            case TYPE_DATEN:
                return TypeReaders.readDateN(reader);

            case TYPE_TIMEN:
                return TypeReaders.readTimeN(reader, scale);

            case TYPE_DATETIME2N:
                return TypeReaders.readDateTime2N(reader, scale);

            case TYPE_DATETIMEOFFSETN:
                return TypeReaders.readDateTimeOffsetN(reader);

            case TYPE_BINARY:
                return TypeReaders.readBinary(reader);

            case TYPE_CHAR:
                return TypeReaders.readChar(reader);

            case TYPE_INT1:
                return TypeReaders.readInt1(reader);

            case TYPE_BIT:
                return TypeReaders.readBit(reader);

            case TYPE_INT2:
                return TypeReaders.readInt2(reader);

            case TYPE_DECIMAL:
            case TYPE_NUMERIC:
                return TypeReaders.readDecimal(reader);

            case TYPE_INT4:
                return TypeReaders.readInt4(reader);

            case TYPE_DATETIM4:
                return TypeReaders.readSmallDateTime(reader);

            case TYPE_FLT4:
                return TypeReaders.readReal(reader);

            case TYPE_MONEY:
                return TypeReaders.readMoney(reader);

            case TYPE_DATETIME:
                return TypeReaders.readDateTime(reader);

            case TYPE_FLT8:
                return TypeReaders.readFloat(reader);

            case TYPE_SSVARIANT:
                return TypeReaders.readVariant(reader);

            case TYPE_NTEXT:
                return TypeReaders.readNText(reader);

            case TYPE_BITN:
                return TypeReaders.readBitN(reader);

            case TYPE_DECIMALN:
            case TYPE_NUMERICN:
                return TypeReaders.readDecimalN(reader, precision, scale);

            case TYPE_FLTN:
                return TypeReaders.readFloatN(reader);

            case TYPE_MONEYN:
                return TypeReaders.readMoneyN(reader);

            case TYPE_DATETIMN:
                return TypeReaders.readDateTimeN(reader);

            case TYPE_MONEY4:
                return TypeReaders.readSmallMoney(reader);

            case TYPE_INT8:
                return TypeReaders.readInt8(reader);

            // An unknown type code reads nothing and returns null.
            default:
                return null;
            }
        }
        catch(Exception exception)
        {
            throw new TdsException(1, StreamException.describe(exception));
        }
    }

    /**
     * Reads the five collation bytes writeCollation writes: a big-endian int shifted left by 8,
     * with the fifth byte in the low bits. Example: 01 02 03 04 05 gives 0x0102030405, which
     * Collations.fromLong turns back into a Collation. The version argument does not change the
     * layout.
     */
    public static Collation readCollation(TdsReader reader, long version)
        throws TdsException
    {
        try
        {
            long value = reader.readUnsignedIntBE() << 8 | reader.readUnsignedByte() & ~0;
            return Collations.fromLong(value);
        }
        catch(Exception exception)
        {
            throw new TdsException(1, StreamException.describe(exception));
        }
    }

    /**
     * Reads the start of an ALL_HEADERS block: its total length, then the first header's length
     * and type. Only that first header is parsed; callers jump to totalLength afterwards to pass
     * any others.
     */
    public static RequestHeaders readAllHeaders(TdsReader reader)
        throws TdsException
    {
        try
        {
            RequestHeaders headers = new RequestHeaders();
            headers.totalLength = reader.readInt();
            headers.headerLength = reader.readInt();
            headers.headerType = reader.readUnsignedShort();
            switch(headers.headerType)
            {
            // Type 2 is parsed into an eight-byte transaction descriptor and a four-byte count of
            // outstanding requests.
            case 2:
                headers.transactionDescriptor = reader.readLong();
                headers.outstandingRequests = reader.readInt();
                break;

            default:
                // Any other type keeps its raw data: the header length counts its own four-byte
                // length and two-byte type, so headerLength - 6 bytes remain. Example: a header
                // length of 18 gives 12 data bytes.
                headers.headerData = readBytesInChunks(reader, headers.headerLength - 4 - 2);
                break;
            }
            return headers;
        }
        catch(Exception exception)
        {
            throw new TdsException(1, StreamException.describe(exception));
        }
    }

    /**
     * Reads count bytes in pieces of at most 8192 when count is larger, and joins them. Example:
     * 20000 bytes are read as 8192, 8192 and 3616.
     */
    private static byte[] readBytesInChunks(TdsReader reader, int count)
        throws Exception
    {
        final int chunkSize = 8192;
        if(count <= chunkSize)
            return reader.readBytes(count);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
        int remaining = count;
        while(remaining > 0)
        {
            byte chunk[] = reader.readBytes(Math.min(remaining, chunkSize));
            out.write(chunk, 0, chunk.length);
            remaining -= chunk.length;
        }
        return out.toByteArray();
    }

    /**
     * Parses column metadata: a two-byte column count, then per column its user type (four bytes
     * from TDS_VERSION_72, else two), flags, type info, any table name parts, and name. A count of
     * 0 gives an empty array.
     */
    public static ColumnMetadata readColMetadata(TdsReader reader, long version)
        throws TdsException
    {
        try
        {
            int count = reader.readUnsignedShort();
            ColumnDefinition columns[] = new ColumnDefinition[count];
            for(int i = 0; i < count; i++)
            {
                columns[i] = new ColumnDefinition();
                columns[i].userType = version >= TDS_VERSION_72 ? reader.readInt() : reader.readUnsignedShort();
                columns[i].flags = (short)reader.readUnsignedShort();
                columns[i].typeInfo = readTypeInfo(reader, version);
                // text, ntext and image columns name their table before the column name
                if(columns[i].typeInfo.type == TYPE_IMAGE || columns[i].typeInfo.type == TYPE_TEXT || columns[i].typeInfo.type == TYPE_NTEXT)
                    for(int parts = reader.readUnsignedByte(); parts > 0; parts--)
                        TypeReaders.readUsVarchar(reader);
                // The name comes last, after any table name parts, in the order writeColumnData
                // writes them.
                columns[i].name = TypeReaders.readBVarchar(reader);
            }

            ColumnMetadata metadata = new ColumnMetadata();
            metadata.columns = columns;
            return metadata;
        }
        catch(Exception exception)
        {
            throw new TdsException(1, StreamException.describe(exception));
        }
    }

    // the PLP bytes, read as for VARBINARY(MAX), hold UTF-16 text
    static String readPlpUnicode(TdsReader reader)
        throws TdsException
    {
        // A null result from readBigVarBinary is returned as null rather than decoded.
        byte text[] = (byte[])TypeReaders.readBigVarBinary(reader, TDS_VERSION_72, 65535);
        return text == null ? null : TdsReader.decode(text, 0, text.length, TextEncodings.UNICODE);
    }

    /**
     * Reads a value that may be preceded by a text pointer. For IMAGE, TEXT and NTEXT the first
     * byte is peeked: zero means null and nothing more is read; otherwise the reader is reset so
     * that byte is read again as the pointer length.
     */
    public static Object readValueOrNull(TdsReader reader, long version, byte type, Collation collation, int length, short precision, short scale)
        throws TdsException
    {
        try
        {
            switch(type)
            {
            case TYPE_IMAGE:
            case TYPE_TEXT:
            case TYPE_NTEXT:
                reader.mark();
                if(reader.readUnsignedByte() == 0)
                    return null;
                reader.reset();
                // The pointer and timestamp are skipped only when the declared length is exactly
                // the value writeTypeInfo sends for TEXT or NTEXT. A pointer written by
                // writeTextPointer plus its timestamp takes 1 + 16 + 8 = 25 bytes.
                if(type == TYPE_NTEXT && length == 2147483646 || type == TYPE_TEXT && length == Integer.MAX_VALUE)
                {
                    skipLengthPrefixed(reader);
                    skipEightBytes(reader);
                }
                break;
            }
            return readValueByType(reader, version, type, collation, length, precision, scale);
        }
        catch(Exception exception)
        {
            throw new TdsException(1, StreamException.describe(exception));
        }
    }

    /**
     * Parses a transaction manager request: headers, a two-byte request type, then fields by type.
     * Begin carries an isolation level and a name, save only a name, commit and rollback a name
     * and a flag byte, promote nothing, and the DTC address and propagate requests a byte payload
     * read by readUsVarbyte.
     */
    public static TransactionRequest readTransactionManagerRequest(TdsReader reader, long version)
        throws TdsException
    {
        TransactionRequest request = new TransactionRequest();
        // readAllHeaders runs outside the try, and it already wraps its own failures with code 1.
        request.headers = readAllHeaders(reader);
        try
        {
            reader.setPosition(request.headers.totalLength);
            request.requestType = (short)reader.readUnsignedShort();
            switch(request.requestType)
            {
            case TM_PROMOTE_XACT:
                break;

            case TM_GET_DTC_ADDRESS:
            case TM_PROPAGATE_XACT:
                request.payload = TypeReaders.readUsVarbyte(reader);
                break;

            case TM_BEGIN_XACT:
                request.isolationLevel = (byte)reader.readUnsignedByte();
                request.transactionName = TypeReaders.readTransactionName(reader);
                break;

            case TM_SAVE_XACT:
                request.transactionName = TypeReaders.readTransactionName(reader);
                break;

            case TM_COMMIT_XACT:
            case TM_ROLLBACK_XACT:
                request.transactionName = TypeReaders.readTransactionName(reader);
                request.flags = (byte)reader.readUnsignedByte();
                // When bit 0 of the flags is set, an isolation level and a second name follow, and
                // that second name replaces the first in transactionName.
                if((request.flags & 1) == 1)
                {
                    request.isolationLevel = (byte)reader.readUnsignedByte();
                    request.transactionName = TypeReaders.readTransactionName(reader);
                }
                break;

            // Unknown request types are refused with code 1.
            default:
                throw new TdsException(1, ErrorMessages.unknownRequest(request.requestType));
            }
            return request;
        }
        catch(Exception exception)
        {
            throw new TdsException(1, StreamException.describe(exception));
        }
    }

    // Undoes the password mask: XOR each byte with 0xA5, then swap its nibbles.
    public static String unmaskBytes(byte masked[])
        throws IOException
    {
        // Works on byte pairs, so masked must have an even length, as UTF-16 text does; the
        // unmasked pairs are then decoded as Unicode text.
        byte plain[] = new byte[masked.length];
        for(int i = 0; i < masked.length; i += 2)
        {
            // 0xffffffa5 is the int form a sign-extended byte would have; after the byte cast only
            // its low eight bits, 0xA5, matter.
            byte first = (byte)(masked[i] ^ 0xffffffa5);
            byte second = (byte)(masked[i + 1] ^ 0xffffffa5);
            // Masking with 0xff before the shift keeps sign bits out of the swap. Example: masked
            // 0xB3 XOR 0xA5 gives 0x16, which swaps to 0x61; for 0x96, (0x96 & 0xff) >>> 4 is 0x09
            // and the result is 0x69, whereas the sign-extended byte would shift in ones and give
            // 0xF9.
            first = (byte)((first & 0xf) << 4 | (first & 0xff) >>> 4);
            second = (byte)((second & 0xf) << 4 | (second & 0xff) >>> 4);
            plain[i] = first;
            plain[i + 1] = second;
        }

        return TdsReader.decode(plain, 0, plain.length, TextEncodings.UNICODE);
    }

    /**
     * Reads a one-byte length and skips that many bytes, so a pointer written by writeTextPointer
     * consumes 1 + 16 = 17 bytes. Failures are reported with code 0, unlike most read paths.
     */
    public static void skipLengthPrefixed(TdsReader reader)
        throws TdsException
    {
        try
        {
            reader.skip(reader.readUnsignedByte());
        }
        catch(Exception exception)
        {
            throw new TdsException(0, StreamException.describe(exception));
        }
    }

    /**
     * Skips the eight-byte timestamp that follows a text pointer.
     */
    public static void skipEightBytes(TdsReader reader)
        throws TdsException
    {
        try
        {
            reader.skip(8);
        }
        catch(Exception exception)
        {
            throw new TdsException(0, StreamException.describe(exception));
        }
    }

    private static TypeInfo createTypeNoLength(TdsReader reader, byte type, long version)
        throws TdsException
    {
        try
        {
            TypeInfo typeInfo = new TypeInfo();
            typeInfo.type = type;
            return typeInfo;
        }
        catch(Exception exception)
        {
            throw new TdsException(1, StreamException.describe(exception));
        }
    }

    private static TypeInfo createTypeByteLength(TdsReader reader, byte type, long version)
        throws TdsException
    {
        try
        {
            TypeInfo typeInfo = new TypeInfo();
            typeInfo.type = type;
            typeInfo.length = reader.readUnsignedByte();
            return typeInfo;
        }
        catch(Exception exception)
        {
            throw new TdsException(1, StreamException.describe(exception));
        }
    }

    private static TypeInfo createTypeShortLength(TdsReader reader, byte type, long version)
        throws TdsException
    {
        try
        {
            TypeInfo typeInfo = new TypeInfo();
            typeInfo.type = type;
            typeInfo.length = reader.readUnsignedShort();
            return typeInfo;
        }
        catch(Exception exception)
        {
            throw new TdsException(1, StreamException.describe(exception));
        }
    }

    private static TypeInfo createTypeIntLength(TdsReader reader, byte type, long version)
        throws TdsException
    {
        try
        {
            TypeInfo typeInfo = new TypeInfo();
            typeInfo.type = type;
            typeInfo.length = reader.readInt();
            return typeInfo;
        }
        catch(Exception exception)
        {
            throw new TdsException(1, StreamException.describe(exception));
        }
    }

    /**
     * Maps a fractional-second scale to the value's byte length by indexing a seven-entry table at
     * max(scale - 1, 0), so scales 0 and 1 share the first entry. Example: TIMEN scale 3 reads
     * index 2 and gives 4. Scale 8 indexes past the table, and that failure ends as an
     * invalid-scale error.
     */
    private static byte lengthForScale(byte type, byte scale)
        throws TdsException
    {
        try
        {
            switch(type)
            {
            case TYPE_TIMEN:
                return TIME_SCALE_LENGTHS[Math.max(scale - 1, 0)];

            case TYPE_DATETIME2N:
                return DATETIME2_LENGTHS[Math.max(scale - 1, 0)];

            case TYPE_DATETIMEOFFSETN:
                return DATETIMEOFFSET_LENGTHS[Math.max(scale - 1, 0)];

            default:
                throw new TdsException(1, ErrorMessages.unknownType(type));
            }
        }
        catch(Exception exception)
        {
            throw new TdsException(1, ErrorMessages.invalidScale("TIMENTYPE/DATETIME2NTYPE/DATETIMEOFFSETNTYPE"));
        }
    }

    /**
     * Matches the literal 8 that readPacket and buildPacket use for the header length; the three
     * must agree.
     */
    public static final short PACKET_HEADER_SIZE = 8;
    /**
     * Version values that read and write paths compare with >= to pick field widths and layouts;
     * TDS_VERSION_72 is the threshold used most.
     */
    public static final long TDS_VERSION_70 = 112L;
    public static final long TDS_VERSION_71 = 113L;
    public static final long TDS_VERSION_71_REV1 = 16777329L;
    public static final long TDS_VERSION_72 = 33556850L;
    public static final long TDS_VERSION_73A = 50334323L;
    public static final long TDS_VERSION_73B = 50334579L;
    public static final long TDS_VERSION_74 = 67108980L;
    /**
     * Token type bytes written first in each token. Values of 128 and above are stored as negative
     * bytes; -3, for example, is the byte 0xFD.
     */
    public static final byte TOKEN_ALTMETADATA = -120;
    public static final byte TOKEN_ALTROW = -45;
    public static final byte TOKEN_COLINFO = -91;
    public static final byte TOKEN_COLMETADATA = -127;
    public static final byte TOKEN_DONE = -3;
    public static final byte TOKEN_DONEINPROC = -1;
    public static final byte TOKEN_DONEPROC = -2;
    public static final byte TOKEN_ENVCHANGE = -29;
    public static final byte TOKEN_ERROR = -86;
    public static final byte TOKEN_FEATUREEXTACK = -82;
    public static final byte TOKEN_INFO = -85;
    public static final byte TOKEN_LOGINACK = -83;
    public static final byte TOKEN_NBCROW = -46;
    public static final byte TOKEN_OFFSET = 120;
    public static final byte TOKEN_ORDER = -87;
    public static final byte TOKEN_RETURNSTATUS = 121;
    public static final byte TOKEN_RETURNVALUE = -84;
    public static final byte TOKEN_ROW = -47;
    public static final byte TOKEN_SESSIONSTATE = -28;
    public static final byte TOKEN_SSPI = -19;
    public static final byte TOKEN_TABNAME = -92;
    public static final byte FLAG_SET = 1;
    public static final byte FLAG_OFF = 0;
    public static final byte FLAG_ON = 1;
    public static final byte ENV_DATABASE = 1;
    public static final byte ENV_LANGUAGE = 2;
    public static final byte ENV_CHARSET = 3;
    public static final byte ENV_PACKET_SIZE = 4;
    public static final byte ENV_UNICODE_SORT_LOCALE = 5;
    public static final byte ENV_UNICODE_COMPARISON_FLAGS = 6;
    public static final byte ENV_SQL_COLLATION = 7;
    public static final byte ENV_BEGIN_TRANSACTION = 8;
    public static final byte ENV_COMMIT_TRANSACTION = 9;
    public static final byte ENV_ROLLBACK_TRANSACTION = 10;
    public static final byte ENV_ENLIST_DTC = 11;
    public static final byte ENV_DEFECT_TRANSACTION = 12;
    public static final byte ENV_MIRROR_PARTNER = 13;
    public static final byte ENV_PROMOTE_TRANSACTION = 15;
    public static final byte ENV_TRANSACTION_MANAGER_ADDRESS = 16;
    public static final byte ENV_TRANSACTION_ENDED = 17;
    public static final byte ENV_RESET_CONNECTION_ACK = 18;
    public static final byte ENV_USER_INSTANCE = 19;
    public static final byte ENV_ROUTING = 20;
    /**
     * Prelogin option codes used in both directions; the terminator -1 is the byte 0xFF that ends
     * the option table.
     */
    public static final byte PRELOGIN_VERSION = 0;
    public static final byte PRELOGIN_ENCRYPTION = 1;
    public static final byte PRELOGIN_INSTOPT = 2;
    public static final byte PRELOGIN_THREADID = 3;
    public static final byte PRELOGIN_MARS = 4;
    public static final byte PRELOGIN_TRACEID = 5;
    public static final byte PRELOGIN_FEDAUTHREQUIRED = 6;
    public static final byte PRELOGIN_NONCE = 7;
    public static final byte PRELOGIN_TERMINATOR = -1;
    /**
     * Encryption option values; writePreloginResponse sends ENCRYPT_NOT_SUP, while readPrelogin
     * stores the client's byte without checking it against these.
     */
    public static final byte ENCRYPT_OFF = 0;
    public static final byte ENCRYPT_ON = 1;
    public static final byte ENCRYPT_NOT_SUP = 2;
    public static final byte ENCRYPT_REQ = 3;
    /**
     * Values for the packet header's type byte; readPacket stores that byte without checking it
     * against them.
     */
    public static final short PACKET_NONE = 0;
    public static final short PACKET_SQL_BATCH = 1;
    public static final short PACKET_PRE_TDS7_LOGIN = 2;
    public static final short PACKET_RPC = 3;
    public static final short PACKET_TABULAR_RESULT = 4;
    public static final short PACKET_ATTENTION = 6;
    public static final short PACKET_BULK_LOAD = 7;
    public static final short PACKET_TRANSACTION_MANAGER = 14;
    public static final short PACKET_LOGIN7 = 16;
    public static final short PACKET_SSPI = 17;
    public static final short PACKET_PRELOGIN = 18;
    /**
     * Status bits for the packet header's status byte, which readPacket and buildPacket pass
     * through unchanged.
     */
    public static final short STATUS_NORMAL = 0;
    public static final short STATUS_EOM = 1;
    public static final short STATUS_IGNORE = 2;
    public static final short STATUS_RESET_CONNECTION = 8;
    public static final short STATUS_RESET_CONNECTION_SKIP_TRAN = 16;
    public static final byte ORDER_X86 = 0;
    public static final byte ORDER_68000 = 1;
    public static final byte CHARSET_ASCII = 0;
    public static final byte CHARSET_EBCDIC = 1;
    public static final byte FLOAT_IEEE_754 = 0;
    public static final byte FLOAT_VAX = 1;
    public static final byte FLOAT_ND5000 = 2;
    public static final byte DUMPLOAD_ON = 0;
    public static final byte DUMPLOAD_OFF = 1;
    public static final byte USE_DB_OFF = 0;
    public static final byte USE_DB_ON = 1;
    public static final byte INIT_DB_WARN = 0;
    public static final byte INIT_DB_FATAL = 1;
    public static final byte SET_LANG_OFF = 0;
    public static final byte SET_LANG_ON = 1;
    public static final byte INIT_LANG_WARN = 0;
    public static final byte INIT_LANG_FATAL = 1;
    public static final byte ODBC_OFF = 0;
    public static final byte ODBC_ON = 1;
    public static final byte USER_NORMAL = 0;
    public static final byte USER_SERVER = 1;
    public static final byte USER_REMUSER = 2;
    public static final byte USER_SQLREPL = 3;
    public static final byte INTEGRATED_SECURITY_OFF = 0;
    public static final byte INTEGRATED_SECURITY_ON = 1;
    public static final byte SQL_DFLT = 0;
    public static final byte SQL_TSQL = 1;
    public static final byte OLEDB_OFF = 0;
    public static final byte OLEDB_ON = 1;
    public static final byte CHANGE_PASSWORD_NO = 0;
    public static final byte CHANGE_PASSWORD_YES = 1;
    public static final byte BINARY_XML_OFF = 0;
    public static final byte BINARY_XML_ON = 1;
    public static final byte USER_INSTANCE_OFF = 0;
    public static final byte USER_INSTANCE_ON = 1;
    /**
     * Bits of the status word in DONE, DONEPROC and DONEINPROC tokens; writeDone tests DONE_COUNT
     * to decide whether the row count is sent.
     */
    public static final short DONE_MORE = 1;
    public static final short DONE_ERROR = 2;
    public static final short DONE_INXACT = 4;
    public static final short DONE_COUNT = 16;
    public static final short DONE_ATTN = 32;
    public static final short DONE_SRVERROR = 256;
    public static final byte TYPE_CODE_0 = 0;
    public static final byte TYPE_CODE_11 = 11;
    public static final byte TYPE_CODE_12 = 12;
    public static final byte TYPE_CODE_13 = 13;
    public static final byte TYPE_CODE_14 = 14;
    public static final byte TYPE_CODE_15 = 15;
    public static final byte TYPE_CODE_16 = 16;
    public static final byte TYPE_CODE_17 = 17;
    public static final byte TYPE_CODE_18 = 18;
    public static final byte TYPE_CODE_20 = 20;
    public static final byte TYPE_CODE_21 = 21;
    /**
     * Data type codes matched by the type switches; codes from 128 up are negative here and are
     * matched after a byte cast of the unsigned byte read.
     */
    public static final byte TYPE_NULL = 31;
    public static final byte TYPE_INT1 = 48;
    public static final byte TYPE_BIT = 50;
    public static final byte TYPE_INT2 = 52;
    public static final byte TYPE_INT4 = 56;
    public static final byte TYPE_DATETIM4 = 58;
    public static final byte TYPE_FLT4 = 59;
    public static final byte TYPE_MONEY = 60;
    public static final byte TYPE_DATETIME = 61;
    public static final byte TYPE_FLT8 = 62;
    public static final byte TYPE_MONEY4 = 122;
    public static final byte TYPE_INT8 = 127;
    public static final byte TYPE_GUID = 36;
    public static final byte TYPE_INTN = 38;
    public static final byte TYPE_DECIMAL = 55;
    public static final byte TYPE_NUMERIC = 63;
    public static final byte TYPE_BITN = 104;
    public static final byte TYPE_DECIMALN = 106;
    public static final byte TYPE_NUMERICN = 108;
    public static final byte TYPE_FLTN = 109;
    public static final byte TYPE_MONEYN = 110;
    public static final byte TYPE_DATETIMN = 111;
    public static final byte TYPE_DATEN = 40;
    public static final byte TYPE_TIMEN = 41;
    public static final byte TYPE_DATETIME2N = 42;
    public static final byte TYPE_DATETIMEOFFSETN = 43;
    public static final byte TYPE_CHAR = 47;
    public static final byte TYPE_VARCHAR = 39;
    public static final byte TYPE_BINARY = 45;
    public static final byte TYPE_VARBINARY = 37;
    public static final byte TYPE_BIGVARBINARY = -91;
    public static final byte TYPE_BIGVARCHAR = -89;
    public static final byte TYPE_BIGBINARY = -83;
    public static final byte TYPE_BIGCHAR = -81;
    public static final byte TYPE_NVARCHAR = -25;
    public static final byte TYPE_NCHAR = -17;
    public static final byte TYPE_XML = -15;
    public static final byte TYPE_UDT = -16;
    public static final byte TYPE_TEXT = 35;
    public static final byte TYPE_IMAGE = 34;
    public static final byte TYPE_NTEXT = 99;
    public static final byte TYPE_SSVARIANT = 98;
    public static final short COLUMN_NULLABLE = 1;
    public static final short COLUMN_CASE_SENSITIVE = 2;
    public static final short COLUMN_UPDATEABLE_READ_WRITE = 4;
    public static final short COLUMN_UPDATEABLE_UNKNOWN = 8;
    public static final short COLUMN_IDENTITY = 16;
    public static final short COLUMN_COMPUTED = 32;
    public static final short COLUMN_RESERVED_ODBC = 192;
    public static final short COLUMN_FIXED_LEN_CLR_TYPE = 256;
    public static final byte OPTION_FLAG_4 = 4;
    public static final byte OPTION_FLAG_8 = 8;
    public static final byte OPTION_FLAG_16 = 16;
    public static final byte OPTION_FLAG_32 = 32;
    public static final byte TWO_BYTE_NULL[] = {
        -1, -1
    };
    public static final byte FOUR_BYTE_NULL[] = {
        -1, -1, -1, -1
    };
    public static final byte ZERO_BYTE = 0;
    public static final int ZERO_INT = 0;
    public static final byte EIGHT_BYTE_NULL[] = {
        -1, -1, -1, -1, -1, -1, -1, -1
    };
    /**
     * Two-byte marker that readRpcRequest compares against the start of the procedure field to
     * choose a procedure id over a name.
     */
    public static final byte PROC_ID_SWITCH[] = {
        -1, -1
    };
    public static final short SP_CURSOR = 1;
    public static final short SP_CURSOR_OPEN = 2;
    public static final short SP_CURSOR_PREPARE = 3;
    public static final short SP_CURSOR_EXECUTE = 4;
    public static final short SP_CURSOR_PREP_EXEC = 5;
    public static final short SP_CURSOR_UNPREPARE = 6;
    public static final short SP_CURSOR_FETCH = 7;
    public static final short SP_CURSOR_OPTION = 8;
    public static final short SP_CURSOR_CLOSE = 9;
    public static final short SP_EXECUTE_SQL = 10;
    public static final short SP_PREPARE = 11;
    public static final short SP_EXECUTE = 12;
    public static final short SP_PREP_EXEC = 13;
    public static final short SP_PREP_EXEC_RPC = 14;
    public static final short SP_UNPREPARE = 15;
    public static final int PARAM_IN = 1;
    public static final int PARAM_OUT = 2;
    public static final int PARAM_INOUT = 3;
    public static final short RPC_WITH_RECOMPILE = 1;
    public static final short RPC_NO_METADATA = 2;
    public static final short RPC_REUSE_METADATA = 4;
    public static final short PARAM_BY_REF_VALUE = 1;
    public static final short PARAM_DEFAULT_VALUE = 2;
    /**
     * Byte lengths by scale for lengthForScale: index 0 serves scales 0 and 1, and index i serves
     * scale i + 1, up to scale 7.
     */
    public static final byte TIME_SCALE_LENGTHS[] = {
        3, 3, 4, 4, 5, 5, 5
    };
    public static final byte DATETIME2_LENGTHS[] = {
        6, 6, 7, 7, 8, 8, 8
    };
    public static final byte DATETIMEOFFSET_LENGTHS[] = {
        8, 8, 9, 9, 10, 10, 10
    };
    public static final int CALL_TYPE_1 = 1;
    public static final int CALL_TYPE_2 = 2;
    public static final int CALL_TYPE_3 = 3;
    public static final int CALL_TYPE_4 = 4;
    public static final int CALL_TYPE_5 = 5;
    public static final int CALL_TYPE_6 = 6;
    public static final int CALL_TYPE_7 = 7;
    public static final int CALL_TYPE_8 = 8;
    public static final int CALL_TYPE_9 = 9;
    public static final int CALL_TYPE_10 = 10;
    public static final int CALL_TYPE_11 = 11;
    public static final int CALL_TYPE_12 = 12;
    public static final int CALL_TYPE_13 = 13;
    public static final int CALL_TYPE_14 = 14;
    public static final int CALL_TYPE_15 = 15;
    /**
     * Request type codes for readTransactionManagerRequest; any other value is rejected there.
     */
    public static final int TM_GET_DTC_ADDRESS = 0;
    public static final int TM_PROPAGATE_XACT = 1;
    public static final int TM_BEGIN_XACT = 5;
    public static final int TM_PROMOTE_XACT = 6;
    public static final int TM_COMMIT_XACT = 7;
    public static final int TM_ROLLBACK_XACT = 8;
    public static final int TM_SAVE_XACT = 9;
    /**
     * Marker byte, 0xF3 unsigned, that readRpcParameter checks for to learn that a parameter has
     * no type info or value.
     */
    public static final byte NO_TYPE_INFO_MARKER = -13;
}
