/*
 * Decodes the fixed byte layouts of TDS date, time and GUID values into java.sql timestamps,
 * dates, times or a GUID string. Every decoder reads its fields through number, which takes an
 * unsigned little-endian integer from a byte range.
 */
package CalveBex;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

/**
 * Converts raw TDS date, time and GUID bytes into Java values.
 */
public class TdsValueConverter
{
    private static final LocalDateTime BASE_1900 = LocalDateTime.of(1900, 1, 1, 0, 0);

    // unsigned little-endian number in bytes[from, to)
    private static long number(byte bytes[], int from, int to)
    {
        long value = 0;
        for(int i = to - 1; i >= from; i--)
            value = value << 8 | bytes[i] & 0xff;
        return value;
    }

    // days since 1900-01-01, then minutes
    public static Object toSmallDateTime(byte bytes[])
    {
        return Timestamp.valueOf(BASE_1900.plusDays(number(bytes, 0, 2)).plusMinutes(number(bytes, 2, 4)));
    }

    // signed days since 1900-01-01, then 1/300 seconds
    public static Object toDateTime(byte bytes[])
    {
        // The day count is cast to int to make it signed. Ticks of 1/300 second become nanoseconds
        // by multiplying by 10,000,000 and dividing by 3, so 300 ticks give 1,000,000,000 ns, one
        // second.
        return Timestamp.valueOf(BASE_1900.plusDays((int)number(bytes, 0, 4)).plusNanos(number(bytes, 4, 8) * 10000000L / 3));
    }

    // the first three groups are little-endian
    public static Object toGuid(byte bytes[])
    {
        // The last eight bytes are read little-endian and then byte-reversed, so they print in
        // stored order; the first 4 hex digits form the fourth group and the other 12 the fifth.
        String last = String.format("%016X", Long.reverseBytes(number(bytes, 8, 16)));
        return String.format("%08X-%04X-%04X-%s-%s", number(bytes, 0, 4), number(bytes, 4, 6), number(bytes, 6, 8), last.substring(0, 4), last.substring(4));
    }

    private static LocalDate date(byte bytes[], int from)
    {
        return LocalDate.of(1, 1, 1).plusDays(number(bytes, from, from + 3));
    }

    private static LocalTime time(byte bytes[], int length, short scale)
    {
        // Each unit is 10^(9 - scale) nanoseconds: at scale 7 a raw 10,000,000 is multiplied by
        // 100, giving one second.
        return LocalTime.ofNanoOfDay(number(bytes, 0, length) * (long)Math.pow(10, 9 - scale));
    }

    public static Object toDate(byte bytes[])
    {
        return Date.valueOf(date(bytes, 0));
    }

    public static Object toTime(byte bytes[], short scale)
    {
        return Time.valueOf(time(bytes, bytes.length, scale));
    }

    // the time, then 3 bytes of date
    public static Object toDateTime2(byte bytes[], short scale)
    {
        return Timestamp.valueOf(LocalDateTime.of(date(bytes, bytes.length - 3), time(bytes, bytes.length - 3, scale)));
    }
}
