/*
 * Wraps an InternalConnection by passing it to LDAPConnection; ConnectTest expects driver
 * connections to come back as this class.
 */
package cdata.jdbc4.ldap;

import CalveBex.InternalConnection;
import cdata.jdbc.ldap.LDAPConnection;

/**
 * The JDBC 4 connection.
 */
public class JDBC4LDAPConnection extends LDAPConnection {
  public JDBC4LDAPConnection(InternalConnection connection) {
    super(connection);
  }
}
