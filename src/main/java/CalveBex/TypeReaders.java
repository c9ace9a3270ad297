/*
 * Decodes TDS column values and length-prefixed fields from a TdsReader. Each read method consumes
 * one value at the reader's current position. Fixed-width types read their bytes directly,
 * nullable variants read a one-byte length first with 0 meaning NULL, and character and binary
 * types read a two- or four-byte length with an all-ones value meaning NULL. Failures, including
 * types not decoded here, are rethrown as TdsTypeException with code 20. The methods ending in At
 * read at an absolute offset and then put the reader back.
 */
package CalveBex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Only static methods; the reader's position is the only state they share.
 */
class TypeReaders
{

    /**
     * Reads length bytes at position offset and restores the reader position afterwards. A length
     * of zero or less gives null without touching the reader.
     */
    public static byte[] readBytesAt(TdsReader tdsr, int offset, int length) throws IOException
    {
        // mark comes before seek and reset sits in finally, so the reader returns to where the
        // caller left it even when seek or readBytes throws, and the exception still propagates.
        if (length > 0)
        {
            byte[] bdata = null;
            tdsr.mark();
            try
            {
                tdsr.seek(offset);
                bdata = tdsr.readBytes(length);
            }
            finally
            {
                tdsr.reset();
            }
            return bdata;
        }
        return null;
    }
    
    /**
     * Uses readBytesAt's mark, seek and reset pattern. A length of zero or less returns null
     * without moving the reader, and a length of 5 reads 10 bytes at the offset.
     */
    public static String readStringAt(TdsReader tdsr, int offset, int length) throws IOException
    {
        if (length > 0)
        {
            String sdata = null;
            tdsr.mark();
            try
            {
                tdsr.seek(offset);
                // length characters are length * 2 bytes, the same scaling readBVarchar uses.
                sdata = tdsr.readUnicode(length * 2);
            }
            finally
            {
                tdsr.reset();
            }
            return sdata;
        }
        return null;
    }
    
    /**
     * Same mark, seek and reset pattern, so the reader ends where it started. A length of zero or
     * less gives null.
     */
    public static String readPasswordAt(TdsReader tdsr, int offset, int length) throws IOException
    {
        if (length > 0)
        {
            String str = null;
            tdsr.mark();
            try
            {
                tdsr.seek(offset);
                // length * 2 bytes are read and passed to unmaskBytes for conversion.
                str = TdsTokenCodec.unmaskBytes(tdsr.readBytes(length * 2));
            }
            finally
            {
                tdsr.reset();
            }
            return str;
        }
        return null;
    }
    
    /**
     * Always fails. The code 1 exception thrown inside the try is caught below and rewrapped, so
     * callers see code 20 with the text from StreamException.messageOf; the other unsupported
     * readers behave the same way.
     */
    public static Object readNull(TdsReader tdsr) throws TdsTypeException
    {
        try
        {
            throw new TdsTypeException(1, TdsMessages.notSupported("NULLTYPE"));
        }
        catch(Exception e)
        {
            throw new TdsTypeException(20, StreamException.messageOf(e));
        }
    }

    public static Object readInt1(TdsReader tdsr) throws TdsTypeException
    {
        try
        {
            // The unsigned byte is narrowed to a signed Byte, so 200 comes back as -56.
            return (byte)tdsr.readUInt8();
        }
        catch(Exception e)
        {
            throw new TdsTypeException(20, StreamException.messageOf(e));
        }
    }
    
    public static Object readBit(TdsReader tdsr) throws TdsTypeException
    {
        try
        {
            int s = tdsr.readUInt8();
            // Only the lowest bit counts: 1 and 3 give true, while 2 gives false.
            return (s & 0x1) > 0;
        }
        catch(Exception e)
        {
            throw new TdsTypeException(20, StreamException.messageOf(e));
        }
    }

    public static Object readInt2(TdsReader tdsr) throws TdsTypeException
    {
        try
        {
            // Narrowing to short makes values above 32767 negative; for example, 65535 becomes -1.
            return (short)tdsr.readUInt16();
        }
        catch(Exception e)
        {
            throw new TdsTypeException(20, StreamException.messageOf(e));
        }
    }
    
    public static Object readInt4(TdsReader tdsr) throws TdsTypeException
    {
        try
        {
            return tdsr.readInt32();
        }
        catch(Exception e)
        {
            throw new TdsTypeException(20, StreamException.messageOf(e));
        }
    }
    
    public static Object readSmallDateTime(TdsReader tdsr) throws TdsTypeException
    {
        try
        {
            byte b[] = tdsr.readBytes(4);
            // Exactly 4 bytes with no length prefix or NULL marker; TdsValueConverter interprets
            // them.
            return TdsValueConverter.toSmallDateTime(b);
        }
        catch(Exception e)
        {
            throw new TdsTypeException(20, StreamException.messageOf(e));
        }
    }
    
    public static Object readReal(TdsReader tdsr) throws TdsTypeException
    {
        try
        {
            // Real maps to a Java float here, while the method named readFloat below returns a
            // double from readDouble.
            return tdsr.readFloat();
        }
        catch(Exception e)
        {
            throw new TdsTypeException(20, StreamException.messageOf(e));
        }
    }
    
    public static Object readMoney(TdsReader tdsr) throws TdsTypeException
    {
        try
        {
            throw new TdsTypeException(20, TdsMessages.notSupported("MONEYTYPE"));
        }
        catch(Exception e)
        {
            throw new TdsTypeException(20, StreamException.messageOf(e));
        }
    }
    
    public static Object readDateTime(TdsReader tdsr) throws TdsTypeException
    {
        try
        {
            // 8 bytes with no prefix, the fixed-width counterpart of readDateTimeN's 8-byte case.
            byte b[] = tdsr.readBytes(8);
            return TdsValueConverter.toDateTime(b);
        }
        catch(Exception e)
        {
            throw new TdsTypeException(20, StreamException.messageOf(e));
        }
    }
    
    public static Object readFloat(TdsReader tdsr) throws TdsTypeException
    {
        try
        {
            return tdsr.readDouble();
        }
        catch(Exception e)
        {
            throw new TdsTypeException(20, StreamException.messageOf(e));
        }
    }
    
    public static Object readSmallMoney(TdsReader tdsr) throws TdsTypeException
    {
        try
        {
            throw new TdsTypeException(20, TdsMessages.notSupported("MONEY4"));
        }
        catch(Exception e)
        {
            throw new TdsTypeException(20, StreamException.messageOf(e));
        }
    }
    
    public static Object readInt8(TdsReader tdsr) throws TdsTypeException
    {
        try
        {
            return tdsr.readInt64();
        }
        catch(Exception e)
        {
            throw new TdsTypeException(20, StreamException.messageOf(e));
        }
    }
    
    public static Object readGuid(TdsReader tdsr) throws TdsTypeException
    {
        try
        {
            int varlen = tdsr.readUInt8();
            // Only 0 (NULL) and 16 are accepted. A length byte of 8, for example, raises the
            // bad-length error, which the catch rewraps with code 20.
            if (varlen == 0)
            {
                // no length
                // NULL input value
                return null;
            }
            else if(varlen != 16)
            {
                throw new TdsTypeException(20, TdsMessages.badLength(varlen, "GUIDTYPE"));
            }
            return TdsValueConverter.toGuid(tdsr.readBytes(varlen));
        }
        catch(Exception e)
        {
            throw new TdsTypeException(20, StreamException.messageOf(e));
        }
    }
    
    /**
     * The one-byte length picks the width. Width 1 is read unsigned, 2, 4 and 8 signed; any other
     * width, such as 3, is not supported.
     */
    public static Object readIntN(TdsReader tdsr) throws TdsTypeException
    {
        try
        {
            int varlen = tdsr.readUInt8();

            if (varlen == 0)
            {
                // NULL input value
                return null;
            }
            else if(varlen == 1)
            {
                // Unlike readInt1, the width-1 value is not narrowed, so 200 stays 200.
                return tdsr.readUInt8();
            }
            else if(varlen == 2)
            {
                return (short)tdsr.readUInt16();
            }
            else if(varlen == 4)
            {
                return tdsr.readInt32();
            }
            else if(varlen == 8)
            {
                return tdsr.readInt64();
            }
            else
                throw new TdsTypeException(1, TdsMessages.notSupported("INT(" + varlen + ")"));
        }
        catch(Exception e)
        {
            throw new TdsTypeException(20, StreamException.messageOf(e));
        }
    }

    public static Object readDecimal(TdsReader tdsr) throws TdsTypeException
    {
        try
        {
            throw new TdsTypeException(1, TdsMessages.notSupported("DECIMALTYPE and NUMERICTYPE"));
        }
        catch(Exception e)
        {
            throw new TdsTypeException(20, StreamException.messageOf(e));
        }
    }
    
    public static Object readBitN(TdsReader tdsr) throws TdsTypeException
    {
        try
        {
            // A length of 1 is the only non-NULL form, and its value byte is tested on the lowest
            // bit as in readBit.
            int varlen = tdsr.readUInt8();

            if (varlen == 0)
            {
                // no length
                // NULL input value
                return null;
            }
            else if(varlen == 1)
            {
                int bval = tdsr.readUInt8();
                return (bval & 0x1) > 0;
            }
            else
                throw new TdsTypeException(1, TdsMessages.notSupported("BIT(" + varlen + ")"));
        }
        catch(Exception e)
        {
            throw new TdsTypeException(20, StreamException.messageOf(e));
        }
    }
    
    public static Object readDecimalN(TdsReader tdsr, short precision, short scale) throws TdsTypeException
    {
        try
        {
            // Only the 5- and 9-byte forms are decoded. precision appears only in the error
            // message, and scale sets the divisor.
            int varlen = tdsr.readUInt8();
            if (varlen == 0)
            {
                // no length
                // NULL input value
                return null;
            }
            else if(varlen == 5)
            {
                // sign byte followed by a 4-byte unscaled value
                int sign = tdsr.readUInt8();
                long l = tdsr.readInt32() & 0xffffffff;
                // The unscaled value is divided by 10 to the power of scale: 12345 with scale 2
                // gives 123.45, which becomes -123.45 when the sign byte is 0.
                double d = l / Math.pow(10, scale);
                if(sign == 0)
                    // sign = 0 means number is negative
                    d = -d;
                return d;
            }
            else if(varlen == 9)
            {
                // sign byte followed by an 8-byte unscaled value
                int sign = tdsr.readUInt8();
                long l = tdsr.readInt64();
                // Same scaling as the 5-byte form: an unscaled 1500 with scale 3 gives 1.5. The
                // result is a double, so digits beyond its precision are rounded.
                double d = l / Math.pow(10, scale);
                if(sign == 0)
                    // sign = 0 means number is negative
                    d = -d;
                return d;
            }
            else
            {
                throw new TdsTypeException(1, TdsMessages.notSupported("DECIMALN(" + precision + ", " + scale + ")" + "VARLEN: " + varlen));
            }
        }
        catch(Exception e)
        {
            throw new TdsTypeException(20, StreamException.messageOf(e));
        }
    }
    
    public static Object readFloatN(TdsReader tdsr) throws TdsTypeException
    {
        try
        {
            // A length of 4 yields a Java float and 8 yields a double, so the boxed type depends
            // on the length byte.
            int varlen = tdsr.readUInt8();
            if (varlen == 0)
            {
                // no length
                // NULL input value
                return null;
            }
            else if(varlen == 4)
            {
                return tdsr.readFloat();
            }
            else if(varlen == 8)
            {
                return tdsr.readDouble();
            }
            else
            {
                throw new TdsTypeException(1, TdsMessages.notSupported("FLTN() VARLEN: " + varlen));
            }
        }
        catch(Exception e)
        {
            throw new TdsTypeException(20, StreamException.messageOf(e));
        }
    }
    
    public static Object readMoneyN(TdsReader tdsr) throws TdsTypeException
    {
        throw new TdsTypeException(20, TdsMessages.notSupported("MONEYN"));
    }

    public static Object readDateTimeN(TdsReader tdsr) throws TdsTypeException
    {
        try
        {
            // 4 bytes decode as in readSmallDateTime and 8 bytes as in readDateTime; any other
            // nonzero length is unsupported.
            int varlen = tdsr.readUInt8();
            if (varlen == 0)
            {
                // no length
                // NULL input value
                return null;
            }
            else if(varlen == 4)
            {
                // "datetimn": smalldatetime Type
                byte b[] = tdsr.readBytes(4);
                return TdsValueConverter.toSmallDateTime(b);
            }
            else if(varlen == 8)
            {
                // "datetimn": datetime Type
                byte b[] = tdsr.readBytes(8);
                return TdsValueConverter.toDateTime(b);
            }
            else
            {
                throw new TdsTypeException(1, TdsMessages.notSupported("DATETIMN(" + varlen + ")"));
            }
        }
        catch(Exception e)
        {
            throw new TdsTypeException(20, StreamException.messageOf(e));
        }
    }
    
    public static Object readDateN(TdsReader tdsr) throws TdsTypeException
    {
        try
        {
            // When not NULL, the date is always exactly 3 bytes.
            int varlen = tdsr.readUInt8();
            if (varlen == 0)
            {
                // NULL input value
                return null;
            }
            else if(varlen == 3)
            {
                byte b[] = tdsr.readBytes(3);
                return TdsValueConverter.toDate(b);
            }
            else
            {
                throw new TdsTypeException(1, TdsMessages.notSupported("DATENTYPE() VARLEN: " + varlen));
            }
        }
        catch(Exception e)
        {
            throw new TdsTypeException(20, StreamException.messageOf(e));
        }
    }
    
    public static Object readTimeN(TdsReader tdsr, short scale) throws TdsTypeException
    {
        try
        {
            // The length byte, 3, 4 or 5, decides how many bytes go to toTime. scale is passed on
            // unchanged and also appears in the error text.
            int varlen = tdsr.readUInt8();

            if (varlen == 0)
            {
                // no length
                // NULL input value
                return null;
            }
            else if(varlen == 3)
            {
                // 3-byte time value
                byte b[] = tdsr.readBytes(3);
                return TdsValueConverter.toTime(b, scale);
            }
            else if(varlen == 4)
            {
                // 4-byte time value
                byte b[] = tdsr.readBytes(4);
                return TdsValueConverter.toTime(b, scale);
            }
            else if(varlen == 5)
            {
                // 5-byte time value
                byte b[] = tdsr.readBytes(5);
                return TdsValueConverter.toTime(b, scale);
            }
            else
            {
                throw new TdsTypeException(1, TdsMessages.notSupported("TIMENTYPE(" + scale + ") VARLEN: " + varlen));
            }
        }
        catch(Exception e)
        {
            throw new TdsTypeException(20, StreamException.messageOf(e));
        }
    }

    public static Object readDateTime2N(TdsReader tdsr, short scale) throws TdsTypeException
    {
        try
        {
            // "datetime2n": datetime2n Type
            int varlen = tdsr.readUInt8();
            byte b[];
            // 6, 7 or 8 bytes go to toDateTime2 with the given scale; any other nonzero length is
            // unsupported.
            if(varlen == 0)
            {
                // NULL value
                return null;
            }
            else if(varlen == 6)
            {
                b = tdsr.readBytes(6);
                return TdsValueConverter.toDateTime2(b, scale);
            }
            else if(varlen == 7)
            {
                b = tdsr.readBytes(7);
                return TdsValueConverter.toDateTime2(b, scale);
            }
            else if(varlen == 8)
            {
                b = tdsr.readBytes(8);
                return TdsValueConverter.toDateTime2(b, scale);
            }
            else
            {
                throw new TdsTypeException(1, TdsMessages.notSupported("TIMENTYPE(" + scale + ") VARLEN: " + varlen));
            }
        }
        catch(Exception e)
        {
            throw new TdsTypeException(20, StreamException.messageOf(e));
        }
    }
    
    public static Object readDateTimeOffsetN(TdsReader tdsr) throws TdsTypeException
    {
        try
        {
            throw new TdsTypeException(1, TdsMessages.notSupported("DATETIMEOFFSETN"));
        }
        catch(Exception e)
        {
            throw new TdsTypeException(20, StreamException.messageOf(e));
        }
    }
    
    public static Object readChar(TdsReader tdsr) throws TdsTypeException
    {
        try
        {
            // CHAR, VARCHAR, BINARY and VARBINARY are not decoded here, and neither are XML, UDT,
            // IMAGE and variant below; each ends in a code 20 exception.
            throw new TdsTypeException(1, TdsMessages.notSupported("CHAR"));
        }
        catch(Exception e)
        {
            throw new TdsTypeException(20, StreamException.messageOf(e));
        }
    }
    
    public static Object readVarChar(TdsReader tdsr) throws TdsTypeException
    {
        try
        {
            throw new TdsTypeException(1, TdsMessages.notSupported("VARCHAR"));
        }
        catch(Exception e)
        {
            throw new TdsTypeException(20, StreamException.messageOf(e));
        }
    }

    public static Object readBinary(TdsReader tdsr) throws TdsTypeException
    {
        try
        {
            throw new TdsTypeException(1, TdsMessages.notSupported("BINARY"));
        }
        catch(Exception e)
        {
            throw new TdsTypeException(20, StreamException.messageOf(e));
        }
    }

    public static Object readVarBinary(TdsReader tdsr) throws TdsTypeException
    {
        try
        {
            throw new TdsTypeException(1, TdsMessages.notSupported("VARBINARY"));
        }
        catch(Exception e)
        {
            throw new TdsTypeException(20, StreamException.messageOf(e));
        }
    }
    
    /**
     * PLP form applies only when version is at least TDS 7.2 and maxLength is exactly 65535. PLP
     * values carry an 8-byte total (all 0xFF means NULL), then chunks, each a 4-byte length and that
     * many bytes, up to an empty one. Other values carry a 2-byte length where 65535 means NULL.
     */
    public static Object readBigVarBinary(TdsReader tdsr, long version, int maxLength) throws TdsTypeException
    {
        try
        {
            // Example: maxLength 65535 on a version below TDS_VERSION_72, or maxLength 8000 on any
            // version, takes the 2-byte branch.
            boolean isPLP = ((version >= TdsTokenCodec.TDS_VERSION_72) && maxLength == 65535);
            if(isPLP)
            {
                // reading a PLP type
                // next 8 bytes are the total length, all 0xFF means NULL
                byte b[] = tdsr.readBytes(8);
    
                // NULL requires all eight bytes to be 0xFF. Any other total, even zero, goes on to
                // the chunk loop.
                if((b[0] == (byte)0xFF) && (b[1] == (byte)0xFF)
                   && (b[2] == (byte)0xFF) && (b[3] == (byte)0xFF)
                   && (b[4] == (byte)0xFF) && (b[5] == (byte)0xFF)
                   && (b[6] == (byte)0xFF) && (b[7] == (byte)0xFF))
                    return null;
                else
                {
                    // each chunk starts with its four-byte size; a zero size ends the value
                    ByteArrayOutputStream chunks = new ByteArrayOutputStream();
                    // The 8-byte total plays no part in sizing. The result grows chunk by chunk,
                    // so chunks of 3 and 2 bytes followed by a 0 give 5 bytes.
                    for(int blocksize; (blocksize = tdsr.readInt32()) != 0; )
                        chunks.write(tdsr.readBytes(blocksize), 0, blocksize);
                    return chunks.toByteArray();
                }
            }
            else
            {
                // not a PLP type
                int blocksize = tdsr.readUInt16();
                if(blocksize == 65535)
                {
                    return null;
                }
                // Because 65535 is taken as NULL, the largest length read here is 65534 bytes.
                return tdsr.readBytes(blocksize);
            }
        }
        catch(Exception e)
        {
            throw new TdsTypeException(20, StreamException.messageOf(e));
        }
    }

    /**
     * Reads a 2-byte length and that many bytes, then decodes them with the caller's TextDecoder,
     * so the character set comes from the caller rather than from this method.
     */
    public static Object readBigVarChar(TdsReader tdsr, TextDecoder decoder) throws TdsTypeException
    {
        try
        {
                // not a PLP type
                int varchlen = tdsr.readUInt16();
                if(varchlen == 65535)
                {
                    return null;
                }
                // b holds exactly varchlen bytes, and all of them are decoded.
                byte b[] = tdsr.readBytes(varchlen);
                return decoder.decode(b, 0, b.length);
        }
        catch(Exception e)
        {
            throw new TdsTypeException(20, StreamException.messageOf(e));
        }
    }
    
    public static Object readBigBinary(TdsReader tdsr) throws TdsTypeException
    {
        try
        {
                // not a PLP type
                int varbinlen = tdsr.readUInt16();
                if(varbinlen == 65535)
                {
                    return null;
                }
                return tdsr.readBytes(varbinlen);
        }
        catch(Exception e)
        {
            throw new TdsTypeException(20, StreamException.messageOf(e));
        }
    }

    /**
     * Same layout, NULL marker and decoding as readBigVarChar.
     */
    public static Object readBigChar(TdsReader tdsr, TextDecoder decoder) throws TdsTypeException
    {
        try
        {
                // not a PLP type
                int varchlen = tdsr.readUInt16();
                if(varchlen == 65535)
                {
                    return null;
                }
                byte b[] = tdsr.readBytes(varchlen);
                return decoder.decode(b, 0, b.length);
        }
        catch(Exception e)
        {
            throw new TdsTypeException(20, StreamException.messageOf(e));
        }
    }
    
    /**
     * The 2-byte length goes to readUnicode unscaled, unlike readUsVarchar.
     */
    public static Object readNVarChar(TdsReader tdsr) throws TdsTypeException
    {
        try
        {
                // not a PLP type
                int varnchlen = tdsr.readUInt16();
                if(varnchlen == 65535)
                {
                    return null;
                }
                // A length of 10 is handed to readUnicode as 10, whereas readUsVarchar would pass
                // 20.
                return tdsr.readUnicode(varnchlen);
        }
        catch(Exception e)
        {
            throw new TdsTypeException(20, StreamException.messageOf(e));
        }
    }
    
    public static Object readNChar(TdsReader tdsr) throws TdsTypeException
    {
        try
        {
                // not a PLP type
                int varnchlen = tdsr.readUInt16();
                if(varnchlen == 65535)
                {
                    return null;
                }
                // Same handling as readNVarChar, with the length passed on unscaled.
                return tdsr.readUnicode(varnchlen);
        }
        catch(Exception e)
        {
            throw new TdsTypeException(20, StreamException.messageOf(e));
        }
    }

    public static Object readXml(TdsReader tdsr) throws TdsTypeException
    {
        try
        {
            throw new TdsTypeException(1, TdsMessages.notSupported("XMLTYPE"));
        }
        catch(Exception e)
        {
            throw new TdsTypeException(20, StreamException.messageOf(e));
        }
    }
    
    public static Object readUdt(TdsReader tdsr) throws TdsTypeException
    {
        try
        {
            throw new TdsTypeException(1, TdsMessages.notSupported("UDTTYPE"));
        }
        catch(Exception e)
        {
            throw new TdsTypeException(20, StreamException.messageOf(e));
        }
    }
    
    public static Object readText(TdsReader tdsr, TextDecoder decoder) throws TdsTypeException
    {
        try
        {
            // The 4-byte length is signed, and the mask test below is true only for -1. So -1
            // means NULL and every other value goes to readBytes.
            int cb = tdsr.readInt32();
            // varchar nullability - check for nullability
            if((cb & 0xFFFFFFFF) == 0xFFFFFFFF)
            {
                // this is null
                return null;
            }
            byte b[] = tdsr.readBytes(cb);
            // The caller's decoder turns all cb bytes into the returned string.
            return decoder.decode(b, 0, b.length);
        }
        catch(Exception e)
        {
            throw new TdsTypeException(20, StreamException.messageOf(e));
        }
    }
    
    public static Object readImage(TdsReader tdsr) throws TdsTypeException
    {
        try
        {
            throw new TdsTypeException(1, TdsMessages.notSupported("IMAGETYPE"));
        }
        catch(Exception e)
        {
            throw new TdsTypeException(20, StreamException.messageOf(e));
        }
    }

    public static Object readNText(TdsReader tdsr) throws TdsTypeException
    {
        try
        {
            int cb = tdsr.readInt32();
            // varchar nullability - check for nullability
            if((cb & 0xFFFFFFFF) == 0xFFFFFFFF)
            {
                // this is null
                return null;
            }
            // The length goes to readUnicode exactly as read, as in readNVarChar.
            return tdsr.readUnicode(cb);
        }
        catch(Exception e)
        {
            throw new TdsTypeException(20, StreamException.messageOf(e));
        }
    }
    
    public static Object readVariant(TdsReader tdsr) throws TdsTypeException
    {
        try
        {
            throw new TdsTypeException(1, TdsMessages.notSupported("SSVARIANTTYPE"));
        }
        catch(Exception e)
        {
            throw new TdsTypeException(20, StreamException.messageOf(e));
        }
    }
    
    public static String readBVarchar(TdsReader tdsr) throws IOException
    {
        // The unsigned byte 0..255 stays non-negative as a short. A length of 4 reads 8 bytes, and
        // 0 gives an empty string, never null.
        short len = (short)tdsr.readUInt8();        
        // len UNICODE chars are len * 2 bytes
        return len > 0 ? tdsr.readUnicode(len * 2) : "";
    }

    public static byte[] readTransactionName(TdsReader tdsr) throws IOException
    {
        short len = (short)tdsr.readUInt8();
        // One-byte length; 0 yields an empty array rather than null.
        return len > 0 ? tdsr.readBytes(len) : new byte[0];
    }
    
    public static String readUsVarchar(TdsReader tdsr) throws IOException
    {
        // 2-byte length 0..65535, doubled as in readBVarchar.
        int len = tdsr.readUInt16();
        // len UNICODE chars are len * 2 bytes
        return len > 0 ? tdsr.readUnicode(len * 2) : "";
    }
    
    public static byte[] readUsVarbyte(TdsReader tdsr) throws IOException
    {
        // There is no NULL marker here: 65535 is read as a length of 65535 bytes, and 0 gives an
        // empty array.
        int len = tdsr.readUInt16();
        return len > 0 ? tdsr.readBytes(len) : new byte[0];
    }
}
