/*
 * Runs a procedure call as a prepared statement and serves its output values from the first row of
 * the last result. Registering an output by index records which ? marks are outputs: run pads the
 * argument array so those marks exist without being bound, and column maps an output's index to
 * its result column. out() wraps the current rows in a separate result set on row one and rebuilds
 * it only when the rows change. Setting a parameter by name is not supported and throws.
 */
package CalveBex;

import static CalveBex.LdapSqlException.unsupported;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeSet;

/**
 * A procedure call ("{call Name(?, ...)}" or EXEC); the output values are read from the first row
 * of its result, by output name, by column index, or by the index of a ? registered as an output:
 * the n-th registered output is the n-th column.
 */
public class LdapCallableStatement extends LdapPreparedStatement implements CallableStatement {
    /**
     * Reader over the output row; it is compared with the current result's rows by identity to
     * tell when it is stale.
     */
    LdapResultSet out;
    /**
     * Indexes of ? marks registered as outputs, kept sorted so an output's rank gives its result
     * column.
     */
    final TreeSet<Integer> outputs = new TreeSet<Integer>();

    /**
     * The SQL text goes to the prepared-statement constructor unchanged, and no outputs are
     * registered yet.
     */
    public LdapCallableStatement(String sql, BaseConnection connection) {
        super(sql, connection);
    }

    /** The first row of the last result, positioned once per result. */
    LdapResultSet out() throws SQLException {
        // With no current result, every output getter throws here instead of reading.
        if (resultSet == null) {
            throw new SQLException("The call has returned no output values.");
        }
        // A new LdapResultSet over the same columns and rows has its own cursor, so the
        // statement's result set keeps its position.
        if (out == null || out.rows != resultSet.rows) {
            out = new LdapResultSet(resultSet.columns, resultSet.rows);
            // next is called only here, so every getter reads row one; later rows of the result
            // cannot be reached through these getters.
            out.next();
        }
        return out;
    }

    /** A ? registered as an output takes no input. */
    @Override
    protected boolean run(String sql, Object[] params) throws SQLException {
        // When outputs are registered past the last bound parameter, the array is padded with
        // nulls. Outputs 2 and 3 with one bound parameter turn a 1-element array into 3 elements;
        // otherwise params passes unchanged.
        return super.run(sql, outputs.isEmpty() || params.length >= outputs.last() ? params : Arrays.copyOf(params, outputs.last()));
    }

    /**
     * A registered index becomes its rank among outputs plus one, and any other index is used as a
     * column number as it stands. With outputs {2, 4}, index 4 reads column 2, index 2 reads
     * column 1, and index 3 reads column 3.
     */
    int column(int i) {
        return outputs.contains(i) ? outputs.headSet(i).size() + 1 : i;
    }

    /**
     * Before the output row is first built, this answers false.
     */
    public boolean wasNull() { return out != null && out.wasNull(); }
    /**
     * The SQL type, scale and type name are not recorded; values come back however the result
     * column reads them.
     */
    public void registerOutParameter(int i, int sqlType) { outputs.add(i); }
    public void registerOutParameter(int i, int sqlType, int scale) { outputs.add(i); }
    public void registerOutParameter(int i, int sqlType, String typeName) { outputs.add(i); }
    /**
     * Registering by name records nothing, since the getters by name look the column up by label
     * directly.
     */
    public void registerOutParameter(String l, int sqlType) { }
    public void registerOutParameter(String l, int sqlType, int scale) { }
    public void registerOutParameter(String l, int sqlType, String typeName) { }
    /**
     * Getters by index go through column(i), so registered output positions are translated before
     * the row is read.
     */
    public String getString(int i) throws SQLException { return out().getString(column(i)); }
    public String getNString(int i) throws SQLException { return out().getString(column(i)); }
    public Object getObject(int i) throws SQLException { return out().getObject(column(i)); }
    /**
     * The target class is passed to the output row, which does the conversion.
     */
    public <T> T getObject(int i, Class<T> t) throws SQLException { return out().getObject(column(i), t); }
    /**
     * The type map is not consulted; the plain getObject result is returned.
     */
    public Object getObject(int i, Map<String, Class<?>> map) throws SQLException { return getObject(i); }
    public boolean getBoolean(int i) throws SQLException { return out().getBoolean(column(i)); }
    public byte getByte(int i) throws SQLException { return out().getByte(column(i)); }
    public short getShort(int i) throws SQLException { return out().getShort(column(i)); }
    public int getInt(int i) throws SQLException { return out().getInt(column(i)); }
    public long getLong(int i) throws SQLException { return out().getLong(column(i)); }
    public float getFloat(int i) throws SQLException { return out().getFloat(column(i)); }
    public double getDouble(int i) throws SQLException { return out().getDouble(column(i)); }
    public BigDecimal getBigDecimal(int i) throws SQLException { return out().getBigDecimal(column(i)); }
    /**
     * The scale argument is dropped; the value keeps whatever scale the result gives it.
     */
    public BigDecimal getBigDecimal(int i, int scale) throws SQLException { return getBigDecimal(i); }
    public byte[] getBytes(int i) throws SQLException { return out().getBytes(column(i)); }
    public Date getDate(int i) throws SQLException { return out().getDate(column(i)); }
    /**
     * The Calendar is not used, so the value reads exactly as the plain getter reads it.
     */
    public Date getDate(int i, Calendar cal) throws SQLException { return getDate(i); }
    public Time getTime(int i) throws SQLException { return out().getTime(column(i)); }
    public Time getTime(int i, Calendar cal) throws SQLException { return getTime(i); }
    public Timestamp getTimestamp(int i) throws SQLException { return out().getTimestamp(column(i)); }
    public Timestamp getTimestamp(int i, Calendar cal) throws SQLException { return getTimestamp(i); }
    public Reader getCharacterStream(int i) throws SQLException { return out().getCharacterStream(column(i)); }
    public Reader getNCharacterStream(int i) throws SQLException { return getCharacterStream(i); }
    /**
     * A label is matched by the output row's own lookup, whichever ? marks were registered.
     */
    public String getString(String l) throws SQLException { return out().getString(l); }
    public String getNString(String l) throws SQLException { return out().getString(l); }
    public Object getObject(String l) throws SQLException { return out().getObject(l); }
    public <T> T getObject(String l, Class<T> t) throws SQLException { return out().getObject(l, t); }
    /**
     * As in the index form, the type map is ignored.
     */
    public Object getObject(String l, Map<String, Class<?>> map) throws SQLException { return out().getObject(l); }
    public boolean getBoolean(String l) throws SQLException { return out().getBoolean(l); }
    public byte getByte(String l) throws SQLException { return out().getByte(l); }
    public short getShort(String l) throws SQLException { return out().getShort(l); }
    public int getInt(String l) throws SQLException { return out().getInt(l); }
    public long getLong(String l) throws SQLException { return out().getLong(l); }
    public float getFloat(String l) throws SQLException { return out().getFloat(l); }
    public double getDouble(String l) throws SQLException { return out().getDouble(l); }
    public BigDecimal getBigDecimal(String l) throws SQLException { return out().getBigDecimal(l); }
    public byte[] getBytes(String l) throws SQLException { return out().getBytes(l); }
    public Date getDate(String l) throws SQLException { return out().getDate(l); }
    /**
     * The Calendar forms by name also ignore the Calendar.
     */
    public Date getDate(String l, Calendar cal) throws SQLException { return out().getDate(l); }
    public Time getTime(String l) throws SQLException { return out().getTime(l); }
    public Time getTime(String l, Calendar cal) throws SQLException { return out().getTime(l); }
    public Timestamp getTimestamp(String l) throws SQLException { return out().getTimestamp(l); }
    public Timestamp getTimestamp(String l, Calendar cal) throws SQLException { return out().getTimestamp(l); }
    public Reader getCharacterStream(String l) throws SQLException { return out().getCharacterStream(l); }
    public Reader getNCharacterStream(String l) throws SQLException { return out().getCharacterStream(l); }
    /**
     * Arrays, LOBs, refs, row ids, XML and URLs are not offered as outputs; each of these getters
     * throws the shared unsupported exception.
     */
    public Array getArray(String l) throws SQLException { throw unsupported(); }
    public Array getArray(int i) throws SQLException { throw unsupported(); }
    public Blob getBlob(String l) throws SQLException { throw unsupported(); }
    public Blob getBlob(int i) throws SQLException { throw unsupported(); }
    public Clob getClob(String l) throws SQLException { throw unsupported(); }
    public Clob getClob(int i) throws SQLException { throw unsupported(); }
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
    /**
     * Parameters cannot be bound by name: every setter taking a label throws, so inputs go through
     * the index setters of PreparedStatement.
     */
    public void setAsciiStream(String l, InputStream x) throws SQLException { throw unsupported(); }
    public void setAsciiStream(String l, InputStream x, int y) throws SQLException { throw unsupported(); }
    public void setAsciiStream(String l, InputStream x, long y) throws SQLException { throw unsupported(); }
    public void setBigDecimal(String l, BigDecimal x) throws SQLException { throw unsupported(); }
    public void setBinaryStream(String l, InputStream x) throws SQLException { throw unsupported(); }
    public void setBinaryStream(String l, InputStream x, int y) throws SQLException { throw unsupported(); }
    public void setBinaryStream(String l, InputStream x, long y) throws SQLException { throw unsupported(); }
    public void setBlob(String l, Blob x) throws SQLException { throw unsupported(); }
    public void setBlob(String l, InputStream x) throws SQLException { throw unsupported(); }
    public void setBlob(String l, InputStream x, long y) throws SQLException { throw unsupported(); }
    public void setBoolean(String l, boolean x) throws SQLException { throw unsupported(); }
    public void setBytes(String l, byte[] x) throws SQLException { throw unsupported(); }
    public void setByte(String l, byte x) throws SQLException { throw unsupported(); }
    public void setCharacterStream(String l, Reader x) throws SQLException { throw unsupported(); }
    public void setCharacterStream(String l, Reader x, int y) throws SQLException { throw unsupported(); }
    public void setCharacterStream(String l, Reader x, long y) throws SQLException { throw unsupported(); }
    public void setClob(String l, Clob x) throws SQLException { throw unsupported(); }
    public void setClob(String l, Reader x) throws SQLException { throw unsupported(); }
    public void setClob(String l, Reader x, long y) throws SQLException { throw unsupported(); }
    public void setDate(String l, Date x) throws SQLException { throw unsupported(); }
    public void setDate(String l, Date x, Calendar y) throws SQLException { throw unsupported(); }
    public void setDouble(String l, double x) throws SQLException { throw unsupported(); }
    public void setFloat(String l, float x) throws SQLException { throw unsupported(); }
    public void setInt(String l, int x) throws SQLException { throw unsupported(); }
    public void setLong(String l, long x) throws SQLException { throw unsupported(); }
    public void setNCharacterStream(String l, Reader x) throws SQLException { throw unsupported(); }
    public void setNCharacterStream(String l, Reader x, long y) throws SQLException { throw unsupported(); }
    public void setNClob(String l, NClob x) throws SQLException { throw unsupported(); }
    public void setNClob(String l, Reader x) throws SQLException { throw unsupported(); }
    public void setNClob(String l, Reader x, long y) throws SQLException { throw unsupported(); }
    public void setNString(String l, String x) throws SQLException { throw unsupported(); }
    public void setNull(String l, int x) throws SQLException { throw unsupported(); }
    public void setNull(String l, int x, String y) throws SQLException { throw unsupported(); }
    public void setObject(String l, Object x) throws SQLException { throw unsupported(); }
    public void setObject(String l, Object x, int y) throws SQLException { throw unsupported(); }
    public void setObject(String l, Object x, int y, int z) throws SQLException { throw unsupported(); }
    public void setRowId(String l, RowId x) throws SQLException { throw unsupported(); }
    public void setSQLXML(String l, SQLXML x) throws SQLException { throw unsupported(); }
    public void setShort(String l, short x) throws SQLException { throw unsupported(); }
    /**
     * Even setString by name throws, so a named parameter's value must be bound through its ?
     * position.
     */
    public void setString(String l, String x) throws SQLException { throw unsupported(); }
    public void setTimestamp(String l, Timestamp x) throws SQLException { throw unsupported(); }
    public void setTimestamp(String l, Timestamp x, Calendar y) throws SQLException { throw unsupported(); }
    public void setTime(String l, Time x) throws SQLException { throw unsupported(); }
    public void setTime(String l, Time x, Calendar y) throws SQLException { throw unsupported(); }
    /**
     * setURL by name follows the same rule as the other setters by name and throws.
     */
    public void setURL(String l, URL x) throws SQLException { throw unsupported(); }
}
