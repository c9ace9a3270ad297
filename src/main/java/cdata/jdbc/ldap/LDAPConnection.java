/*
 * Wraps an InternalConnection as a JDBC Connection whose statement factories run a runtime-key
 * license check before handing creation to JdbcFactory. createStatement first validates the
 * requested result-set options and then does the same check-and-clear steps as prepareStatement
 * and prepareCall. Those two also log the SQL text at level 5. getMetaData builds a new
 * LDAPDatabaseMetaData on every call.
 */
package cdata.jdbc.ldap;

import CalveBex.BaseConnection;
import CalveBex.InternalConnection;
import CalveBex.JdbcFactory;
import CalveBex.LicenseManager;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public class LDAPConnection extends BaseConnection implements Connection {
  public LDAPConnection(InternalConnection connection) {
    super(connection);
  }
  
  /**
   * Options are validated before the license check, so an invalid option combination fails without
   * touching the license state. The key is read from the connection's "rtk" property. keyStatus
   * receives the check's status but is not read here, and licenseCheckPending is cleared only
   * after the check returns.
   */
  public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    checkStatementOptions(resultSetType, resultSetConcurrency, resultSetHoldability);
    InternalConnection internal = this.internalConnection;
    int[] keyStatus = new int[1];
    String runtimeKey = internal.getProperty("rtk");
    LicenseManager.checkRuntimeKey(13, getClass(), runtimeKey, keyStatus);
    internal.licenseCheckPending = false;
    return JdbcFactory.createStatement(this);
  }
  
  public DatabaseMetaData getMetaData() throws SQLException {
    return new LDAPDatabaseMetaData(this);
  }
  
  public PreparedStatement prepareStatement(String sql) throws SQLException {
    InternalConnection internal = this.internalConnection;
    int[] keyStatus = new int[1];
    String runtimeKey = internal.getProperty("rtk");
    LicenseManager.checkRuntimeKey(13, getClass(), runtimeKey, keyStatus);
    internal.licenseCheckPending = false;
    // The SQL is logged only after the license check has passed, so a failing check produces no
    // log entry for the statement.
    this.internalConnection.log("PrepareStatement: [" + sql + "]", 5);
    return JdbcFactory.createPreparedStatement(sql, this);
  }
  
  public CallableStatement prepareCall(String sql) throws SQLException {
    InternalConnection internal = this.internalConnection;
    int[] keyStatus = new int[1];
    String runtimeKey = internal.getProperty("rtk");
    LicenseManager.checkRuntimeKey(13, getClass(), runtimeKey, keyStatus);
    internal.licenseCheckPending = false;
    this.internalConnection.log("PrepareCall: [" + sql + "]", 5);
    return JdbcFactory.createCallableStatement(sql, this);
  }
}
