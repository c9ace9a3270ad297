/*
 * Keeps the SQL text unchanged and collects bound values in a parameter array indexed from one,
 * which setObject grows on demand. Every typed setter funnels into setObject and drops type codes,
 * scales and calendars. The stream, LOB, array, ref, row id and XML setters throw the driver's
 * unsupported exception instead. The execute methods and addBatch hand the SQL and the array to
 * the inherited query, update, run and batch members.
 */
package CalveBex;

import static CalveBex.LdapSqlException.unsupported;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;

/**
 * A statement whose '?' parameters are bound by index; the values go with the SQL to the
 * QueryContext.
 */
public class LdapPreparedStatement extends LdapStatement implements PreparedStatement {
    /**
     * The SQL text exactly as passed to the constructor; it is not parsed here, so nothing checks
     * the bound count against its '?' markers.
     */
    protected String sql;
    /**
     * The value of parameter n sits at position n - 1; the array starts empty and is only as long
     * as the highest index bound so far.
     */
    protected Object[] params = new Object[0];

    public LdapPreparedStatement(String sql, BaseConnection connection) {
        super(connection);
        this.sql = sql;
    }

    /**
     * An index below one throws an SQLException; there is no upper limit, so any positive index is
     * accepted.
     */
    public void setObject(int i, Object x) throws SQLException {
        if (i < 1) {
            throw new SQLException("Invalid parameter index: " + i + ".");
        }
        // Growing to exactly i leaves unbound slots null: binding only parameter 3 on an empty
        // array gives [null, null, x], the same as binding 1 and 2 to null.
        if (i > params.length) {
            params = Arrays.copyOf(params, i);
        }
        // Binding an index again overwrites its slot in place, which is why addBatch has to copy
        // the array.
        params[i - 1] = x;
    }

    /**
     * The live array goes to each execute call, so parameters stay bound after execution and can
     * be reused or overwritten for the next run.
     */
    public ResultSet executeQuery() throws SQLException { return query(sql, params); }
    public int executeUpdate() throws SQLException { return update(sql, params); }
    public boolean execute() throws SQLException { return run(sql, params); }
    /**
     * Each batch entry pairs the SQL with a clone of the array; without it, a later setObject on
     * an existing index would rewrite values already queued. The clone is shallow, so the bound
     * objects themselves are shared.
     */
    public void addBatch() { batch.add(new Object[] {sql, params.clone()}); }
    /**
     * Replaces the array rather than nulling its slots, so arrays already cloned into the batch
     * are untouched.
     */
    public void clearParameters() { params = new Object[0]; }
    /**
     * Returns null, so callers get no column description from the statement before it runs.
     */
    public ResultSetMetaData getMetaData() { return null; }
    public ParameterMetaData getParameterMetaData() throws SQLException { throw unsupported(); }
    /**
     * The target SQL type and scale are ignored; the caller's own object is stored as given.
     */
    public void setObject(int i, Object x, int targetType) throws SQLException { setObject(i, x); }
    public void setObject(int i, Object x, int targetType, int scale) throws SQLException { setObject(i, x); }
    /**
     * The SQL type is dropped, so a null bound here cannot be told apart from an index never
     * bound.
     */
    public void setNull(int i, int type) throws SQLException { setObject(i, null); }
    public void setNull(int i, int type, String typeName) throws SQLException { setObject(i, null); }
    public void setString(int i, String x) throws SQLException { setObject(i, x); }
    public void setNString(int i, String x) throws SQLException { setObject(i, x); }
    public void setBoolean(int i, boolean x) throws SQLException { setObject(i, x); }
    public void setByte(int i, byte x) throws SQLException { setObject(i, x); }
    public void setShort(int i, short x) throws SQLException { setObject(i, x); }
    public void setInt(int i, int x) throws SQLException { setObject(i, x); }
    public void setLong(int i, long x) throws SQLException { setObject(i, x); }
    public void setFloat(int i, float x) throws SQLException { setObject(i, x); }
    public void setDouble(int i, double x) throws SQLException { setObject(i, x); }
    public void setBigDecimal(int i, BigDecimal x) throws SQLException { setObject(i, x); }
    public void setBytes(int i, byte[] x) throws SQLException { setObject(i, x); }
    public void setDate(int i, Date x) throws SQLException { setObject(i, x); }
    /**
     * The Calendar is ignored and the Date object itself is stored; the Time and Timestamp
     * overloads below do the same.
     */
    public void setDate(int i, Date x, Calendar cal) throws SQLException { setObject(i, x); }
    public void setTime(int i, Time x) throws SQLException { setObject(i, x); }
    public void setTime(int i, Time x, Calendar cal) throws SQLException { setObject(i, x); }
    public void setTimestamp(int i, Timestamp x) throws SQLException { setObject(i, x); }
    public void setTimestamp(int i, Timestamp x, Calendar cal) throws SQLException { setObject(i, x); }
    public void setURL(int i, URL x) throws SQLException { setObject(i, x); }
    /**
     * From here on each setter throws SQLFeatureNotSupportedException through unsupported() and
     * stores nothing.
     */
    public void setArray(int i, Array x) throws SQLException { throw unsupported(); }
    public void setAsciiStream(int i, InputStream x) throws SQLException { throw unsupported(); }
    public void setAsciiStream(int i, InputStream x, int y) throws SQLException { throw unsupported(); }
    public void setAsciiStream(int i, InputStream x, long y) throws SQLException { throw unsupported(); }
    public void setBinaryStream(int i, InputStream x) throws SQLException { throw unsupported(); }
    public void setBinaryStream(int i, InputStream x, int y) throws SQLException { throw unsupported(); }
    public void setBinaryStream(int i, InputStream x, long y) throws SQLException { throw unsupported(); }
    public void setBlob(int i, Blob x) throws SQLException { throw unsupported(); }
    public void setBlob(int i, InputStream x) throws SQLException { throw unsupported(); }
    public void setBlob(int i, InputStream x, long y) throws SQLException { throw unsupported(); }
    public void setCharacterStream(int i, Reader x) throws SQLException { throw unsupported(); }
    public void setCharacterStream(int i, Reader x, int y) throws SQLException { throw unsupported(); }
    public void setCharacterStream(int i, Reader x, long y) throws SQLException { throw unsupported(); }
    public void setClob(int i, Clob x) throws SQLException { throw unsupported(); }
    public void setClob(int i, Reader x) throws SQLException { throw unsupported(); }
    public void setClob(int i, Reader x, long y) throws SQLException { throw unsupported(); }
    public void setNCharacterStream(int i, Reader x) throws SQLException { throw unsupported(); }
    public void setNCharacterStream(int i, Reader x, long y) throws SQLException { throw unsupported(); }
    public void setNClob(int i, NClob x) throws SQLException { throw unsupported(); }
    public void setNClob(int i, Reader x) throws SQLException { throw unsupported(); }
    public void setNClob(int i, Reader x, long y) throws SQLException { throw unsupported(); }
    public void setRef(int i, Ref x) throws SQLException { throw unsupported(); }
    public void setRowId(int i, RowId x) throws SQLException { throw unsupported(); }
    public void setSQLXML(int i, SQLXML x) throws SQLException { throw unsupported(); }
    public void setUnicodeStream(int i, InputStream x, int y) throws SQLException { throw unsupported(); }
}
