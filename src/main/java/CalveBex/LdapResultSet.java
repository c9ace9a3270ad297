/*
 * Serves JDBC reads over a column list and a list of row arrays held in memory, both kept by
 * reference as passed in. A cursor index moves only through move(), which clamps it to
 * before-first, a row, or after-last. Every getter reads the current cell through value(), which
 * also records wasNull. Numeric getters parse through number() into BigDecimal, date getters parse
 * through getTimestamp(), and label getters resolve the label with findColumn before calling the
 * index form. Close sets a flag that later moves and reads check; every update method and the LOB,
 * array, ref, row id, XML and URL getters throw the driver's unsupported exception.
 */
package CalveBex;

import static CalveBex.LdapSqlException.unsupported;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * A read-only, scrollable result set over rows held in memory.
 */
public class LdapResultSet implements ResultSet {
    /**
     * Column definitions in order; column index n is element n - 1, and its name is what
     * findColumn matches.
     */
    protected List<ColumnDef> columns;
    /**
     * One array per row with cell n at position n - 1; an array shorter than the column list reads
     * as null for its missing trailing cells.
     */
    protected List<Object[]> rows;
    /**
     * Reported by getType only; the cursor code allows backward and absolute moves whatever this
     * holds.
     */
    protected int type = TYPE_SCROLL_INSENSITIVE;
    /**
     * Cursor position: 0 before the first row, 1 to rows.size() on a row, rows.size() + 1 after
     * the last; move keeps it in that range.
     */
    int row;
    /**
     * wasNull reflects only the last cell read through value(); closed, once set by close(), is
     * never cleared.
     */
    boolean wasNull, closed;

    /**
     * Both lists are kept by reference, so the caller's later changes to them show through this
     * result set.
     */
    public LdapResultSet(List<ColumnDef> columns, List<Object[]> rows) {
        this.columns = columns;
        this.rows = rows;
    }

    /**
     * An empty result: no columns and no rows, so next() returns false at once and every column
     * index is invalid.
     */
    public LdapResultSet() {
        this(new ArrayList<>(), new ArrayList<>());
    }

    /**
     * Returns the live list, so changes made through it alter what this result set describes.
     */
    public List<ColumnDef> getColumns() {
        return columns;
    }

    /**
     * Returns the live row list; adding rows also moves the position that counts as after-last.
     */
    public List<Object[]> getRows() {
        return rows;
    }

    /** Moves to row r (0 before the first, size + 1 after the last); true when on a row. */
    boolean move(int r) throws SQLException {
        // Checked before clamping, so a closed result set throws instead of moving.
        if (closed) {
            throw new SQLException("The result set is closed.");
        }
        // Clamping stops an overshoot at the edge: with 3 rows, move(7) leaves row 4 (after last)
        // and move(-2) leaves row 0, so a later previous() or next() starts from there rather than
        // from the far index.
        row = Math.max(0, Math.min(r, rows.size() + 1));
        return row >= 1 && row <= rows.size();
    }

    /**
     * Validates a 1-based column index against the column list and returns its definition; 0 or
     * any index above columns.size() throws.
     */
    ColumnDef column(int i) throws SQLException {
        if (i < 1 || i > columns.size()) {
            throw new SQLException("Invalid column index: " + i + ".");
        }
        return columns.get(i - 1);
    }

    Object value(int i) throws SQLException {
        // Called for its check alone, so a bad column index is reported before the closed or
        // off-row state.
        column(i);
        // A read needs the cursor on a row: before first, after last, or on an empty result set
        // this throws.
        if (closed || row < 1 || row > rows.size()) {
            throw new SQLException(closed ? "The result set is closed." : "The result set is not on a row.");
        }
        Object[] r = rows.get(row - 1);
        // A row array shorter than the column list yields null here instead of an index error.
        Object v = i <= r.length ? r[i - 1] : null;
        // Every getter reads through here, so wasNull always describes the most recent read,
        // including the reads made inside getObject.
        wasNull = v == null;
        return v;
    }

    /**
     * Turns a cell into BigDecimal for all numeric getters: null stays null, Boolean gives 1 or 0,
     * and anything else is parsed from its trimmed text, so ' 42 ' gives 42 and '4.5e2' gives 450.
     */
    BigDecimal number(int i) throws SQLException {
        Object v = value(i);
        try {
            return v == null ? null : v instanceof Boolean ? ((Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO) : new BigDecimal(v.toString().trim());
        } catch (NumberFormatException e) {
            throw new SQLException("Not a number: '" + v + "'.");
        }
    }

    /**
     * next and previous step one from the current position: from after-last, previous() lands on
     * the last row, and from before-first, next() lands on the first.
     */
    public boolean next() throws SQLException { return move(row + 1); }
    public boolean previous() throws SQLException { return move(row - 1); }
    /**
     * Negative positions count from the end: with 5 rows, absolute(-1) moves to 6 - 1 = 5, the
     * last row, and absolute(-6) moves to 0, before the first; absolute(0) is before the first
     * too.
     */
    public boolean absolute(int r) throws SQLException { return move(r < 0 ? rows.size() + 1 + r : r); }
    public boolean relative(int r) throws SQLException { return move(row + r); }
    public boolean first() throws SQLException { return move(1); }
    /**
     * On an empty result set last() leaves row at 0, while first() leaves it at 1, which is size +
     * 1 and so after the last; both return false.
     */
    public boolean last() throws SQLException { return move(rows.size()); }
    public void beforeFirst() throws SQLException { move(0); }
    public void afterLast() throws SQLException { move(rows.size() + 1); }
    /**
     * These four answer false on an empty result set whatever the position, and unlike move they
     * do not check closed.
     */
    public boolean isBeforeFirst() { return row == 0 && !rows.isEmpty(); }
    public boolean isAfterLast() { return row > rows.size() && !rows.isEmpty(); }
    public boolean isFirst() { return row == 1 && !rows.isEmpty(); }
    public boolean isLast() { return row == rows.size() && !rows.isEmpty(); }
    /**
     * Reports 0 when after the last row as well as before the first.
     */
    public int getRow() { return row <= rows.size() ? row : 0; }

    /**
     * Compares the label with column names ignoring case and returns the 1-based index of the
     * first match, so with duplicate names the later columns can only be read by index; a null
     * label matches nothing and throws.
     */
    public int findColumn(String label) throws SQLException {
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).name.equalsIgnoreCase(label)) {
                return i + 1;
            }
        }
        throw new SQLException("Column not found: " + label + ".");
    }

    public boolean wasNull() { return wasNull; }

    public String getString(int i) throws SQLException {
        Object v = value(i);
        // Byte arrays are decoded as UTF-8 text; any other value gives its toString(), so a number
        // cell reads as its decimal text.
        return v == null ? null : v instanceof byte[] ? new String((byte[]) v, StandardCharsets.UTF_8) : v.toString();
    }

    /**
     * The column's declared SQL type picks, through GeneralDescription.javaClass, the class to
     * convert to, so the Java type returned follows the column definition rather than the stored
     * value.
     */
    public Object getObject(int i) throws SQLException { return getObject(i, GeneralDescription.javaClass(column(i).sqlType)); }

    public <T> T getObject(int i, Class<T> t) throws SQLException {
        // Each listed class goes to its typed getter; any other class gets the raw cell, which
        // t.cast turns into a ClassCastException if it is not already of that type.
        Object v = t == String.class ? getString(i) : t == Integer.class ? getInt(i) : t == Long.class ? getLong(i) : t == Short.class ? getShort(i)
            : t == Byte.class ? getByte(i) : t == Boolean.class ? getBoolean(i) : t == Double.class ? getDouble(i) : t == Float.class ? getFloat(i)
            : t == BigDecimal.class ? getBigDecimal(i) : t == Timestamp.class ? getTimestamp(i) : t == Date.class ? getDate(i) : t == Time.class ? getTime(i)
            : t == byte[].class ? getBytes(i) : value(i);
        // Primitive getters return 0 or false for a null cell, so wasNull is what turns those back
        // into null: a null cell asked for as Integer gives null, not 0.
        return wasNull ? null : t.cast(v);
    }

    public boolean getBoolean(int i) throws SQLException {
        Object v = value(i);
        // Booleans pass through, and numbers are true when non-zero (0.5 true, 0.0 false). Text is
        // true only for 'true' in any case or '1' after trimming, so 'yes' gives false; null gives
        // false.
        return v instanceof Boolean ? (Boolean) v : v instanceof Number ? ((Number) v).doubleValue() != 0
            : v != null && (v.toString().trim().equalsIgnoreCase("true") || v.toString().trim().equals("1"));
    }

    public BigDecimal getBigDecimal(int i) throws SQLException { return number(i); }
    /**
     * intValue drops any fraction and keeps only the low 32 bits, so '3.9' gives 3 and a value
     * past the int range wraps instead of throwing; null gives 0 with wasNull set.
     */
    public int getInt(int i) throws SQLException { BigDecimal n = number(i); return n == null ? 0 : n.intValue(); }
    public long getLong(int i) throws SQLException { BigDecimal n = number(i); return n == null ? 0 : n.longValue(); }
    /**
     * Narrows the int by a cast, so it wraps: 70000 gives 4464 here, and 300 read through getByte
     * gives 44.
     */
    public short getShort(int i) throws SQLException { return (short) getInt(i); }
    public byte getByte(int i) throws SQLException { return (byte) getInt(i); }
    /**
     * doubleValue rounds to the nearest double, and getFloat rounds once more to float, so long
     * decimals lose digits.
     */
    public double getDouble(int i) throws SQLException { BigDecimal n = number(i); return n == null ? 0 : n.doubleValue(); }
    public float getFloat(int i) throws SQLException { return (float) getDouble(i); }

    /** Dates, times and timestamps from Date values, JDBC escape text or LDAP generalized time. */
    public Timestamp getTimestamp(int i) throws SQLException {
        Object v = value(i);
        // java.util.Date covers stored java.sql Date, Time and Timestamp values; only their
        // millisecond time is kept, so nanoseconds below a millisecond in a Timestamp are dropped.
        if (v == null || v instanceof java.util.Date) {
            return v == null ? null : new Timestamp(((java.util.Date) v).getTime());
        }
        String s = v.toString().trim();
        try {
            // LDAP generalized time is exactly 14 digits yyyyMMddHHmmss, an optional fraction,
            // then Z. Only the 14 digits are parsed, read as UTC, so any fraction of a second is
            // dropped; offsets other than Z do not match and fall to the parsing below, where they
            // fail.
            if (s.matches("\\d{14}(\\.\\d+)?Z")) {
                return Timestamp.from(LocalDateTime.parse(s.substring(0, 14), DateTimeFormatter.ofPattern("yyyyMMddHHmmss")).toInstant(ZoneOffset.UTC));
            }
            // The parser is chosen by length. Up to 8 characters is parsed as hh:mm:ss on the
            // epoch day, and exactly 10 as yyyy-[m]m-[d]d, both in the local zone. Anything else
            // is parsed as a JDBC timestamp after a 'T' separator becomes a space, so ISO text
            // like yyyy-mm-ddThh:mm:ss is accepted.
            return s.length() <= 8 ? new Timestamp(Time.valueOf(s).getTime()) : s.length() == 10 ? new Timestamp(Date.valueOf(s).getTime()) : Timestamp.valueOf(s.replace('T', ' '));
        } catch (RuntimeException e) {
            throw new SQLException("Not a date or time: '" + s + "'.");
        }
    }

    /**
     * Both go through getTimestamp and then the JVM default time zone, so for a generalized time
     * read as UTC the local date or time can differ from the digits in the text.
     */
    public Date getDate(int i) throws SQLException { Timestamp t = getTimestamp(i); return t == null ? null : Date.valueOf(t.toLocalDateTime().toLocalDate()); }
    public Time getTime(int i) throws SQLException { Timestamp t = getTimestamp(i); return t == null ? null : Time.valueOf(t.toLocalDateTime().toLocalTime()); }

    public byte[] getBytes(int i) throws SQLException {
        Object v = value(i);
        // A byte array is returned as the stored array itself, so changing it changes the row; any
        // other value gives the UTF-8 bytes of its text.
        return v == null || v instanceof byte[] ? (byte[]) v : v.toString().getBytes(StandardCharsets.UTF_8);
    }

    public InputStream getBinaryStream(int i) throws SQLException { byte[] b = getBytes(i); return b == null ? null : new ByteArrayInputStream(b); }
    public Reader getCharacterStream(int i) throws SQLException { String s = getString(i); return s == null ? null : new StringReader(s); }
    public String getNString(int i) throws SQLException { return getString(i); }
    public Reader getNCharacterStream(int i) throws SQLException { return getCharacterStream(i); }
    /**
     * The same byte stream as getBinaryStream, so text comes out UTF-8 encoded rather than
     * restricted to ASCII.
     */
    public InputStream getAsciiStream(int i) throws SQLException { return getBinaryStream(i); }
    /**
     * The type map, scale and Calendar arguments in these overloads are ignored.
     */
    public Object getObject(int i, Map<String, Class<?>> map) throws SQLException { return getObject(i); }
    public BigDecimal getBigDecimal(int i, int scale) throws SQLException { return getBigDecimal(i); }
    public Date getDate(int i, Calendar cal) throws SQLException { return getDate(i); }
    public Time getTime(int i, Calendar cal) throws SQLException { return getTime(i); }
    public Timestamp getTimestamp(int i, Calendar cal) throws SQLException { return getTimestamp(i); }

    /**
     * Each label form resolves the label with findColumn and calls the index form, so an unknown
     * label throws before any cursor or closed check.
     */
    public String getString(String l) throws SQLException { return getString(findColumn(l)); }
    public Object getObject(String l) throws SQLException { return getObject(findColumn(l)); }
    public <T> T getObject(String l, Class<T> t) throws SQLException { return getObject(findColumn(l), t); }
    public Object getObject(String l, Map<String, Class<?>> map) throws SQLException { return getObject(findColumn(l)); }
    public boolean getBoolean(String l) throws SQLException { return getBoolean(findColumn(l)); }
    public BigDecimal getBigDecimal(String l) throws SQLException { return getBigDecimal(findColumn(l)); }
    public BigDecimal getBigDecimal(String l, int scale) throws SQLException { return getBigDecimal(findColumn(l)); }
    public int getInt(String l) throws SQLException { return getInt(findColumn(l)); }
    public long getLong(String l) throws SQLException { return getLong(findColumn(l)); }
    public short getShort(String l) throws SQLException { return getShort(findColumn(l)); }
    public byte getByte(String l) throws SQLException { return getByte(findColumn(l)); }
    public double getDouble(String l) throws SQLException { return getDouble(findColumn(l)); }
    public float getFloat(String l) throws SQLException { return getFloat(findColumn(l)); }
    public Timestamp getTimestamp(String l) throws SQLException { return getTimestamp(findColumn(l)); }
    public Timestamp getTimestamp(String l, Calendar cal) throws SQLException { return getTimestamp(findColumn(l)); }
    public Date getDate(String l) throws SQLException { return getDate(findColumn(l)); }
    public Date getDate(String l, Calendar cal) throws SQLException { return getDate(findColumn(l)); }
    public Time getTime(String l) throws SQLException { return getTime(findColumn(l)); }
    public Time getTime(String l, Calendar cal) throws SQLException { return getTime(findColumn(l)); }
    public byte[] getBytes(String l) throws SQLException { return getBytes(findColumn(l)); }
    public InputStream getBinaryStream(String l) throws SQLException { return getBinaryStream(findColumn(l)); }
    public InputStream getAsciiStream(String l) throws SQLException { return getBinaryStream(findColumn(l)); }
    public Reader getCharacterStream(String l) throws SQLException { return getCharacterStream(findColumn(l)); }
    public Reader getNCharacterStream(String l) throws SQLException { return getCharacterStream(findColumn(l)); }
    public String getNString(String l) throws SQLException { return getString(findColumn(l)); }

    /**
     * Metadata is built from the column list alone and does not check closed, so it still answers
     * after close.
     */
    public ResultSetMetaData getMetaData() throws SQLException { return JdbcFactory.createGeneralDescription(columns, null, null); }
    /**
     * Returns null; this result set keeps no link to a statement.
     */
    public Statement getStatement() { return null; }
    /**
     * Only sets the flag; the row and column lists stay referenced, and closing again has no
     * further effect.
     */
    public void close() { closed = true; }
    public boolean isClosed() { return closed; }
    public int getType() { return type; }
    public int getConcurrency() { return CONCUR_READ_ONLY; }
    public int getHoldability() { return HOLD_CURSORS_OVER_COMMIT; }
    /**
     * Fetch direction and size are fixed; their setters accept any value and keep nothing.
     */
    public int getFetchDirection() { return FETCH_FORWARD; }
    public void setFetchDirection(int direction) { }
    public int getFetchSize() { return 0; }
    public void setFetchSize(int rows) { }
    public SQLWarning getWarnings() { return null; }
    public void clearWarnings() { }
    public boolean rowUpdated() { return false; }
    public boolean rowInserted() { return false; }
    public boolean rowDeleted() { return false; }
    /**
     * For an interface this class does not implement, cast throws ClassCastException rather than
     * SQLException.
     */
    public <T> T unwrap(Class<T> iface) { return iface.cast(this); }
    public boolean isWrapperFor(Class<?> iface) { return iface.isInstance(this); }

    /**
     * From here on every method throws SQLFeatureNotSupportedException through unsupported(). The
     * rows cannot be changed, and the cursor name, row refresh, insert-row moves, and LOB, array,
     * ref, row id, XML, URL and Unicode-stream reads are not offered.
     */
    public void cancelRowUpdates() throws SQLException { throw unsupported(); }
    public void deleteRow() throws SQLException { throw unsupported(); }
    public Array getArray(String l) throws SQLException { throw unsupported(); }
    public Array getArray(int i) throws SQLException { throw unsupported(); }
    public Blob getBlob(String l) throws SQLException { throw unsupported(); }
    public Blob getBlob(int i) throws SQLException { throw unsupported(); }
    public Clob getClob(String l) throws SQLException { throw unsupported(); }
    public Clob getClob(int i) throws SQLException { throw unsupported(); }
    public String getCursorName() throws SQLException { throw unsupported(); }
    public NClob getNClob(String l) throws SQLException { throw unsupported(); }
    public NClob getNClob(int i) throws SQLException { throw unsupported(); }
    public Ref getRef(String l) throws SQLException { throw unsupported(); }
    public Ref getRef(int i) throws SQLException { throw unsupported(); }
    public RowId getRowId(String l) throws SQLException { throw unsupported(); }
    public RowId getRowId(int i) throws SQLException { throw unsupported(); }
    public SQLXML getSQLXML(String l) throws SQLException { throw unsupported(); }
    public SQLXML getSQLXML(int i) throws SQLException { throw unsupported(); }
    public URL getURL(String l) throws SQLException { throw unsupported(); }
    public URL getURL(int i) throws SQLException { throw unsupported(); }
    public InputStream getUnicodeStream(String l) throws SQLException { throw unsupported(); }
    public InputStream getUnicodeStream(int i) throws SQLException { throw unsupported(); }
    public void insertRow() throws SQLException { throw unsupported(); }
    public void moveToCurrentRow() throws SQLException { throw unsupported(); }
    public void moveToInsertRow() throws SQLException { throw unsupported(); }
    public void refreshRow() throws SQLException { throw unsupported(); }
    public void updateArray(String l, Array x) throws SQLException { throw unsupported(); }
    public void updateArray(int i, Array x) throws SQLException { throw unsupported(); }
    public void updateAsciiStream(String l, InputStream x) throws SQLException { throw unsupported(); }
    public void updateAsciiStream(String l, InputStream x, int y) throws SQLException { throw unsupported(); }
    public void updateAsciiStream(String l, InputStream x, long y) throws SQLException { throw unsupported(); }
    public void updateAsciiStream(int i, InputStream x) throws SQLException { throw unsupported(); }
    public void updateAsciiStream(int i, InputStream x, int y) throws SQLException { throw unsupported(); }
    public void updateAsciiStream(int i, InputStream x, long y) throws SQLException { throw unsupported(); }
    public void updateBigDecimal(String l, BigDecimal x) throws SQLException { throw unsupported(); }
    public void updateBigDecimal(int i, BigDecimal x) throws SQLException { throw unsupported(); }
    public void updateBinaryStream(String l, InputStream x) throws SQLException { throw unsupported(); }
    public void updateBinaryStream(String l, InputStream x, int y) throws SQLException { throw unsupported(); }
    public void updateBinaryStream(String l, InputStream x, long y) throws SQLException { throw unsupported(); }
    public void updateBinaryStream(int i, InputStream x) throws SQLException { throw unsupported(); }
    public void updateBinaryStream(int i, InputStream x, int y) throws SQLException { throw unsupported(); }
    public void updateBinaryStream(int i, InputStream x, long y) throws SQLException { throw unsupported(); }
    public void updateBlob(String l, Blob x) throws SQLException { throw unsupported(); }
    public void updateBlob(String l, InputStream x) throws SQLException { throw unsupported(); }
    public void updateBlob(String l, InputStream x, long y) throws SQLException { throw unsupported(); }
    public void updateBlob(int i, Blob x) throws SQLException { throw unsupported(); }
    public void updateBlob(int i, InputStream x) throws SQLException { throw unsupported(); }
    public void updateBlob(int i, InputStream x, long y) throws SQLException { throw unsupported(); }
    public void updateBoolean(String l, boolean x) throws SQLException { throw unsupported(); }
    public void updateBoolean(int i, boolean x) throws SQLException { throw unsupported(); }
    public void updateBytes(String l, byte[] x) throws SQLException { throw unsupported(); }
    public void updateBytes(int i, byte[] x) throws SQLException { throw unsupported(); }
    public void updateByte(String l, byte x) throws SQLException { throw unsupported(); }
    public void updateByte(int i, byte x) throws SQLException { throw unsupported(); }
    public void updateCharacterStream(String l, Reader x) throws SQLException { throw unsupported(); }
    public void updateCharacterStream(String l, Reader x, int y) throws SQLException { throw unsupported(); }
    public void updateCharacterStream(String l, Reader x, long y) throws SQLException { throw unsupported(); }
    public void updateCharacterStream(int i, Reader x) throws SQLException { throw unsupported(); }
    public void updateCharacterStream(int i, Reader x, int y) throws SQLException { throw unsupported(); }
    public void updateCharacterStream(int i, Reader x, long y) throws SQLException { throw unsupported(); }
    public void updateClob(String l, Clob x) throws SQLException { throw unsupported(); }
    public void updateClob(String l, Reader x) throws SQLException { throw unsupported(); }
    public void updateClob(String l, Reader x, long y) throws SQLException { throw unsupported(); }
    public void updateClob(int i, Clob x) throws SQLException { throw unsupported(); }
    public void updateClob(int i, Reader x) throws SQLException { throw unsupported(); }
    public void updateClob(int i, Reader x, long y) throws SQLException { throw unsupported(); }
    public void updateDate(String l, Date x) throws SQLException { throw unsupported(); }
    public void updateDate(int i, Date x) throws SQLException { throw unsupported(); }
    public void updateDouble(String l, double x) throws SQLException { throw unsupported(); }
    public void updateDouble(int i, double x) throws SQLException { throw unsupported(); }
    public void updateFloat(String l, float x) throws SQLException { throw unsupported(); }
    public void updateFloat(int i, float x) throws SQLException { throw unsupported(); }
    public void updateInt(String l, int x) throws SQLException { throw unsupported(); }
    public void updateInt(int i, int x) throws SQLException { throw unsupported(); }
    public void updateLong(String l, long x) throws SQLException { throw unsupported(); }
    public void updateLong(int i, long x) throws SQLException { throw unsupported(); }
    public void updateNCharacterStream(String l, Reader x) throws SQLException { throw unsupported(); }
    public void updateNCharacterStream(String l, Reader x, long y) throws SQLException { throw unsupported(); }
    public void updateNCharacterStream(int i, Reader x) throws SQLException { throw unsupported(); }
    public void updateNCharacterStream(int i, Reader x, long y) throws SQLException { throw unsupported(); }
    public void updateNClob(String l, NClob x) throws SQLException { throw unsupported(); }
    public void updateNClob(String l, Reader x) throws SQLException { throw unsupported(); }
    public void updateNClob(String l, Reader x, long y) throws SQLException { throw unsupported(); }
    public void updateNClob(int i, NClob x) throws SQLException { throw unsupported(); }
    public void updateNClob(int i, Reader x) throws SQLException { throw unsupported(); }
    public void updateNClob(int i, Reader x, long y) throws SQLException { throw unsupported(); }
    public void updateNString(String l, String x) throws SQLException { throw unsupported(); }
    public void updateNString(int i, String x) throws SQLException { throw unsupported(); }
    public void updateNull(String l) throws SQLException { throw unsupported(); }
    public void updateNull(int i) throws SQLException { throw unsupported(); }
    public void updateObject(String l, Object x) throws SQLException { throw unsupported(); }
    public void updateObject(String l, Object x, int y) throws SQLException { throw unsupported(); }
    public void updateObject(int i, Object x) throws SQLException { throw unsupported(); }
    public void updateObject(int i, Object x, int y) throws SQLException { throw unsupported(); }
    public void updateRef(String l, Ref x) throws SQLException { throw unsupported(); }
    public void updateRef(int i, Ref x) throws SQLException { throw unsupported(); }
    public void updateRowId(String l, RowId x) throws SQLException { throw unsupported(); }
    public void updateRowId(int i, RowId x) throws SQLException { throw unsupported(); }
    public void updateRow() throws SQLException { throw unsupported(); }
    public void updateSQLXML(String l, SQLXML x) throws SQLException { throw unsupported(); }
    public void updateSQLXML(int i, SQLXML x) throws SQLException { throw unsupported(); }
    public void updateShort(String l, short x) throws SQLException { throw unsupported(); }
    public void updateShort(int i, short x) throws SQLException { throw unsupported(); }
    public void updateString(String l, String x) throws SQLException { throw unsupported(); }
    public void updateString(int i, String x) throws SQLException { throw unsupported(); }
    public void updateTimestamp(String l, Timestamp x) throws SQLException { throw unsupported(); }
    public void updateTimestamp(int i, Timestamp x) throws SQLException { throw unsupported(); }
    public void updateTime(String l, Time x) throws SQLException { throw unsupported(); }
    public void updateTime(int i, Time x) throws SQLException { throw unsupported(); }
}
