/*
 * Subclasses LdapStatement without adding behaviour; the connection is passed straight to the
 * parent.
 */
package cdata.jdbc4.ldap;

import CalveBex.BaseConnection;
import CalveBex.LdapStatement;

/**
 * The JDBC 4 statement.
 */
public class JDBC4LDAPStatement extends LdapStatement {
  public JDBC4LDAPStatement(BaseConnection connection) {
    super(connection);
  }
}
