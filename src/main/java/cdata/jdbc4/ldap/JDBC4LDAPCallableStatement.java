/*
 * Subclasses LdapCallableStatement without adding behaviour, passing the SQL text and the owning
 * connection unchanged to the parent constructor.
 */
package cdata.jdbc4.ldap;

import CalveBex.BaseConnection;
import CalveBex.LdapCallableStatement;

/**
 * The JDBC 4 callable statement.
 */
public class JDBC4LDAPCallableStatement extends LdapCallableStatement {
  public JDBC4LDAPCallableStatement(String sql, BaseConnection connection) {
    super(sql, connection);
  }
}
