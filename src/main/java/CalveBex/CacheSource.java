package CalveBex;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * The cache database: CacheConnection with CacheDriver, else an embedded H2 database at
 * CacheLocation. Each LDAP table is cached in a table of the same name with VARCHAR columns.
 */
public class CacheSource {
    Connection database;

    public CacheSource(InternalConnection connection) throws SQLException {
        String url = connection.getProperty("CacheConnection"), driver = connection.getProperty("CacheDriver");
        if (url.isEmpty()) {
            String location = connection.getProperty("CacheLocation");
            url = "jdbc:h2:file:" + (location.isEmpty() ? new File(System.getProperty("user.home"), "ldapcache") : new File(location)).getAbsolutePath();
        } else if (!driver.isEmpty()) {
            try {
                Class.forName(driver);
            } catch (ClassNotFoundException e) {
                throw new SQLException("The cache driver " + driver + " was not found.", e);
            }
        }
        database = DriverManager.getConnection(url);
    }

    static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    boolean exists(String table) throws SQLException {
        try (ResultSet tables = database.getMetaData().getTables(null, null, table, null)) {
            while (tables.next()) {
                if (table.equals(tables.getString("TABLE_NAME"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Caches rows, replacing cached rows with the same Id. */
    public void store(String table, List<ColumnDef> columns, List<Object[]> rows) throws SQLException {
        StringBuilder definitions = new StringBuilder(), names = new StringBuilder(), marks = new StringBuilder();
        int idColumn = -1;
        for (int i = 0; i < columns.size(); i++) {
            String name = quote(columns.get(i).name), comma = i > 0 ? ", " : "";
            definitions.append(comma).append(name).append(" VARCHAR(4000)");
            names.append(comma).append(name);
            marks.append(comma).append('?');
            idColumn = columns.get(i).name.equalsIgnoreCase("Id") ? i : idColumn;
        }
        if (!exists(table)) {
            try (Statement create = database.createStatement()) {
                create.executeUpdate("CREATE TABLE " + quote(table) + " (" + definitions + ")");
            }
        }
        try (PreparedStatement delete = idColumn < 0 ? null : database.prepareStatement("DELETE FROM " + quote(table) + " WHERE " + quote(columns.get(idColumn).name) + " = ?");
             PreparedStatement insert = database.prepareStatement("INSERT INTO " + quote(table) + " (" + names + ") VALUES (" + marks + ")")) {
            for (Object[] row : rows) {
                if (delete != null) {
                    delete.setString(1, row[idColumn] == null ? null : row[idColumn].toString());
                    delete.executeUpdate();
                }
                for (int i = 0; i < columns.size(); i++) {
                    insert.setString(i + 1, i >= row.length || row[i] == null ? null : row[i].toString());
                }
                insert.executeUpdate();
            }
        }
    }

    public LdapResultSet load(String table) throws SQLException {
        if (!exists(table)) {
            throw new SQLException("The table " + table + " is not in the cache.");
        }
        try (Statement select = database.createStatement()) {
            return JdbcFactory.createCacheResultSet(this, select.executeQuery("SELECT * FROM " + quote(table)));
        }
    }

    public void close() {
        try {
            database.close();
        } catch (SQLException e) {
            // the cache is left as it is
        }
    }
}
