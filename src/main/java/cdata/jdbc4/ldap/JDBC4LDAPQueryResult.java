/*
 * Subclasses QueryResult and mirrors three of its constructors without adding behaviour. Two take
 * the result columns, a per-table column map keyed by string, the query and the connection, and
 * one of these also takes an enabled flag. The third takes two column lists, the connection and a
 * query context. Each forwards its arguments to the parent unchanged.
 */
package cdata.jdbc4.ldap;

import CalveBex.ColumnDef;
import CalveBex.InternalConnection;
import CalveBex.QueryContext;
import CalveBex.QueryInfo;
import CalveBex.QueryResult;

import java.util.Hashtable;
import java.util.List;

/**
 * The JDBC 4 query result.
 */
public class JDBC4LDAPQueryResult extends QueryResult {
  public JDBC4LDAPQueryResult(List<ColumnDef> columns, Hashtable<String, List<ColumnDef>> tableColumns, QueryInfo query, InternalConnection connection, boolean enabled) {
    super(columns, tableColumns, query, connection, enabled);
  }

  public JDBC4LDAPQueryResult(List<ColumnDef> columns, Hashtable<String, List<ColumnDef>> tableColumns, QueryInfo query, InternalConnection connection) {
    super(columns, tableColumns, query, connection);
  }

  public JDBC4LDAPQueryResult(List<ColumnDef> columns, List<ColumnDef> otherColumns, InternalConnection connection, QueryContext context) {
    super(columns, otherColumns, connection, context);
  }
}
