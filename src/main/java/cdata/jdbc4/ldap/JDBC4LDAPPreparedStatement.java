/*
 * Subclasses LdapPreparedStatement without adding behaviour; the SQL text and connection go
 * unchanged to the parent constructor.
 */
package cdata.jdbc4.ldap;

import CalveBex.BaseConnection;
import CalveBex.LdapPreparedStatement;

/**
 * The JDBC 4 prepared statement.
 */
public class JDBC4LDAPPreparedStatement extends LdapPreparedStatement {
  public JDBC4LDAPPreparedStatement(String sql, BaseConnection connection) {
    super(sql, connection);
  }
}
