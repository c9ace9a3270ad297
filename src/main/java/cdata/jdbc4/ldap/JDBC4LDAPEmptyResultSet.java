package cdata.jdbc4.ldap;

import CalveBex.EmptyResultSet;

/**
 * The JDBC 4 empty result set.
 */
public class JDBC4LDAPEmptyResultSet extends EmptyResultSet {
  public JDBC4LDAPEmptyResultSet() {
  }

  public JDBC4LDAPEmptyResultSet(int type) {
    super(type);
  }
}
