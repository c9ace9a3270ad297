/*
 * Supplies fixed product and driver version values on top of BaseDatabaseMetaData, which holds the
 * connection; every override returns a constant, so none of these values depend on the server.
 */
package cdata.jdbc.ldap;

import CalveBex.BaseConnection;
import CalveBex.BaseDatabaseMetaData;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

public class LDAPDatabaseMetaData extends BaseDatabaseMetaData implements DatabaseMetaData {
  public LDAPDatabaseMetaData(BaseConnection connection) {
    super(connection);
  }
  
  @Override
  public String getDatabaseProductName() throws SQLException {
    return "Northwind JDBC Driver for LDAP 2015";
  }
  
  @Override
  public String getDatabaseProductVersion() throws SQLException {
    return "15.0.5816";
  }
  
  @Override
  public int getDriverMajorVersion() {
    return 15;
  }
  
  @Override
  public int getDriverMinorVersion() {
    return 0;
  }
  
  /**
   * The major and minor versions above, 15 and 0, combine to this same "15.0" text, so changing
   * one means changing the others.
   */
  @Override
  public String getDriverVersion() throws SQLException {
    return "15.0";
  }
}
