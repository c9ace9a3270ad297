/*
 * Answers ResultSetMetaData questions from a list of column definitions, each with a name, an
 * optional table, an SQL type code and a read-only flag. Every per-column query passes through
 * column(i), which checks the 1-based index. The type code then decides the Java class, the signed
 * flag and the type name, while precision, scale, nullability and the other flags are fixed
 * answers.
 */
package CalveBex;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.JDBCType;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The description of a result's columns; columns given by name alone are VARCHAR.
 */
public class GeneralDescription implements ResultSetMetaData {
    protected List<ColumnDef> columns;

    /**
     * The list is kept, not copied, so later changes to it show in every getter.
     */
    public GeneralDescription(List<ColumnDef> columns, ColumnInfo[] scriptColumns, MetadataOptions options) {
        this.columns = columns;
    }

    /**
     * Each name becomes a column with no table and type VARCHAR, in the order given.
     */
    public GeneralDescription(String[] names, ColumnInfo[] scriptColumns, MetadataOptions options) {
        this(new ArrayList<>(), scriptColumns, options);
        for (String name : names) {
            this.columns.add(new ColumnDef(name, null, Types.VARCHAR));
        }
    }

    /** The Java class a value of the given SQL type is read as. */
    static Class<?> javaClass(int sqlType) {
        // Any code not listed, such as CHAR or OTHER, reads as String; FLOAT and DOUBLE both give
        // Double, and only REAL gives Float.
        switch (sqlType) {
            case Types.INTEGER: return Integer.class;
            case Types.BIGINT: return Long.class;
            case Types.SMALLINT: return Short.class;
            case Types.TINYINT: return Byte.class;
            case Types.BOOLEAN: case Types.BIT: return Boolean.class;
            case Types.DOUBLE: case Types.FLOAT: return Double.class;
            case Types.REAL: return Float.class;
            case Types.DECIMAL: case Types.NUMERIC: return BigDecimal.class;
            case Types.DATE: return Date.class;
            case Types.TIME: return Time.class;
            case Types.TIMESTAMP: return Timestamp.class;
            case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: return byte[].class;
            default: return String.class;
        }
    }

    /**
     * JDBC counts columns from 1: with three columns, index 3 reads list entry 2, while 0 or 4
     * throws.
     */
    ColumnDef column(int i) throws SQLException {
        if (i < 1 || i > columns.size()) {
            throw new SQLException("Invalid column index: " + i + ".");
        }
        return columns.get(i - 1);
    }

    public int getColumnCount() { return columns.size(); }
    public String getColumnName(int i) throws SQLException { return column(i).name; }
    public String getColumnLabel(int i) throws SQLException { return column(i).name; }
    public int getColumnType(int i) throws SQLException { return column(i).sqlType; }
    /**
     * JDBCType.valueOf throws IllegalArgumentException for a code outside the standard set.
     */
    public String getColumnTypeName(int i) throws SQLException { return JDBCType.valueOf(column(i).sqlType).getName(); }
    public String getColumnClassName(int i) throws SQLException { return javaClass(column(i).sqlType).getName(); }
    /**
     * A column without a table reports empty table, schema and catalog names; one with a table
     * reports the shared schema and catalog constants.
     */
    public String getTableName(int i) throws SQLException { return column(i).table == null ? "" : column(i).table; }
    public String getSchemaName(int i) throws SQLException { return column(i).table == null ? "" : BaseDatabaseMetaData.SCHEMA; }
    public String getCatalogName(int i) throws SQLException { return column(i).table == null ? "" : BaseDatabaseMetaData.CATALOG; }
    public int getColumnDisplaySize(int i) throws SQLException { return getPrecision(i); }
    /**
     * column(i) is called here only for its range check; every column reports the same size.
     */
    public int getPrecision(int i) throws SQLException { column(i); return BaseDatabaseMetaData.COLUMN_SIZE; }
    public int getScale(int i) throws SQLException { column(i); return 0; }
    /**
     * Signed exactly when the Java class is a Number, so DECIMAL and TINYINT are signed but BIT
     * and VARCHAR are not.
     */
    public boolean isSigned(int i) throws SQLException { return Number.class.isAssignableFrom(javaClass(column(i).sqlType)); }
    public boolean isReadOnly(int i) throws SQLException { return column(i).readOnly; }
    public boolean isWritable(int i) throws SQLException { return !isReadOnly(i); }
    public boolean isDefinitelyWritable(int i) { return false; }
    public int isNullable(int i) { return columnNullableUnknown; }
    public boolean isAutoIncrement(int i) { return false; }
    public boolean isCaseSensitive(int i) { return false; }
    public boolean isSearchable(int i) { return true; }
    public boolean isCurrency(int i) { return false; }
    /**
     * Class.cast throws ClassCastException when this object does not implement iface.
     */
    public <T> T unwrap(Class<T> iface) { return iface.cast(this); }
    public boolean isWrapperFor(Class<?> iface) { return iface.isInstance(this); }
}
