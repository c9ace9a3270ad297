package CalveBex;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * The rows of a cache query, copied into memory; the given result set is closed.
 */
public class CacheResultSet extends LdapResultSet {
    public CacheResultSet(CacheSource source, ResultSet resultSet) throws SQLException {
        ResultSetMetaData meta = resultSet.getMetaData();
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            columns.add(new ColumnDef(meta.getColumnLabel(i), meta.getTableName(i), meta.getColumnType(i)));
        }
        while (resultSet.next()) {
            Object[] row = new Object[columns.size()];
            for (int i = 0; i < row.length; i++) {
                row[i] = resultSet.getObject(i + 1);
            }
            rows.add(row);
        }
        resultSet.close();
    }
}
