package CalveBex;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A point in time, read with a SimpleDateFormat pattern or, without one, in ISO 8601 or LDAP
 * GeneralizedTime form.
 */
class DateValue {
    private static final String[] FORMATS = {"yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss",
        "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyyMMddHHmmssX"};
    private final long time;

    private DateValue(long time) {
        this.time = time;
    }

    static DateValue now() {
        return new DateValue(System.currentTimeMillis());
    }

    // The whole value must match the format.
    static DateValue parse(String value, String format) throws java.text.ParseException {
        for (String f : format != null ? new String[] {format} : FORMATS) {
            SimpleDateFormat parser = new SimpleDateFormat(f);
            parser.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date date = parser.parse(value, pos);
            if (date != null && pos.getIndex() == value.length()) {
                return new DateValue(date.getTime());
            }
        }
        throw new java.text.ParseException("Unrecognized date: " + value, 0);
    }

    // Above 0 when other is later, below 0 when it is earlier: the sign DateCompareFunction's info
    // promises for the attribute date against the argument date.
    int compareTo(DateValue other) {
        return Long.signum(other.time - time);
    }
}
