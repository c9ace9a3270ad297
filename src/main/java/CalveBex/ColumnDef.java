package CalveBex;

import java.sql.Types;

/**
 * One column of a result: the name it is read by, the table it comes from, and its JDBC type.
 */
public class ColumnDef {
    public String name;
    public String table;
    public int sqlType = Types.VARCHAR;
    public boolean readOnly;

    public ColumnDef(String name, String table, int sqlType) {
        this.name = name;
        this.table = table;
        this.sqlType = sqlType;
    }
}
