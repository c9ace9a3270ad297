/*
 * Holds one query's result columns with the connection they came from. One form takes a query and
 * its columns grouped by table name; the other takes a query context and a second column list. The
 * constructors set the public fields.
 */
package CalveBex;

import java.util.Hashtable;
import java.util.List;

/**
 * The columns of a query result, with the query and connection they came from.
 */
public class QueryResult {
    public List<ColumnDef> columns;
    public Hashtable<String, List<ColumnDef>> tableColumns;
    public List<ColumnDef> otherColumns;
    public QueryInfo query;
    public InternalConnection connection;
    public QueryContext context;
    public boolean enabled;

    /**
     * The grouped form; otherColumns and context stay null.
     */
    public QueryResult(List<ColumnDef> columns, Hashtable<String, List<ColumnDef>> tableColumns, QueryInfo query, InternalConnection connection, boolean enabled) {
        this.columns = columns;
        this.tableColumns = tableColumns;
        this.query = query;
        this.connection = connection;
        this.enabled = enabled;
    }

    public QueryResult(List<ColumnDef> columns, Hashtable<String, List<ColumnDef>> tableColumns, QueryInfo query, InternalConnection connection) {
        // Same as above with enabled false.
        this(columns, tableColumns, query, connection, false);
    }

    /**
     * Leaves query and tableColumns null and enabled false, so code reading a result must know
     * which constructor built it.
     */
    public QueryResult(List<ColumnDef> columns, List<ColumnDef> otherColumns, InternalConnection connection, QueryContext context) {
        this.columns = columns;
        this.otherColumns = otherColumns;
        this.connection = connection;
        this.context = context;
    }
}
