/*
 * Subclasses ProxyResultSet without adding behaviour, forwarding the base LDAP result set, the two
 * field mappings and the connection to the parent in the same order.
 */
package cdata.jdbc4.ldap;

import CalveBex.FieldMapping;
import CalveBex.InternalConnection;
import CalveBex.LdapResultSet;
import CalveBex.ProxyResultSet;

/**
 * The JDBC 4 proxy result set.
 */
public class JDBC4LDAPProxyResultSet extends ProxyResultSet {
  public JDBC4LDAPProxyResultSet(LdapResultSet base, FieldMapping first, FieldMapping second, InternalConnection connection) {
    super(base, first, second, connection);
  }
}
