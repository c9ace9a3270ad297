/*
 * Subclasses CacheResultSet without adding behaviour; the constructor hands the cache source and
 * result set straight to the parent, which may throw SQLException.
 */
package cdata.jdbc4.ldap;

import CalveBex.CacheResultSet;
import CalveBex.CacheSource;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The JDBC 4 cache result set.
 */
public class JDBC4LDAPCacheResultSet extends CacheResultSet {
  public JDBC4LDAPCacheResultSet(CacheSource source, ResultSet resultSet) throws SQLException {
    super(source, resultSet);
  }
}
