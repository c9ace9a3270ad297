/*
 * Builds the JDBC objects the driver hands out: connections, statements, result sets, metadata
 * descriptions and query results. Every factory first calls isNewDriver, which decides once
 * whether to use classes loaded by reflection from a separate driver package and caches their
 * constructors in the static fields. On that path each factory invokes its cached constructor.
 * Otherwise it constructs a class from this package, except for the connection, which is still
 * made through a reflected constructor. Lookup and construction failures surface as
 * LdapSqlException carrying the cause's message.
 */
package CalveBex;

import java.lang.reflect.Constructor;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.List;

public class JdbcFactory {
    /**
     * Starts false; setting it to true before the first lookup forces the reflective classes
     * without probing.
     */
    private static boolean useNewDriver = false;
    private static Constructor<?> oldConnectionCtor = null;
    private static Constructor<?> connectionCtor = null;
    private static Constructor<?> emptyResultSetCtor = null;
    private static Constructor<?> emptyResultSetWithTypeCtor = null;
    private static Constructor<?> cacheResultSetCtor = null;
    private static Constructor<?> proxyResultSetCtor = null;
    private static Constructor<?> preparedStatementCtor = null;
    private static Constructor<?> callableStatementCtor = null;
    private static Constructor<?> generalDescriptionCtor = null;
    private static Constructor<?> generalDescriptionFromNamesCtor = null;
    private static Constructor<?> queryResultCtor = null;
    private static Constructor<?> queryResultTableCtor = null;
    private static Constructor<?> queryResultListsCtor = null;
    private static Constructor<?> statementCtor = null;

    /**
     * Call this before any factory method, because the constructors are loaded only once.
     */
    public static void setUseNewDriver(boolean b) {
        useNewDriver = b;
    }

    public static boolean isNewDriver() throws SQLException {
        // Loading runs only while neither connection constructor is cached; after one successful
        // load, later calls just return the flag.
        if (oldConnectionCtor == null && connectionCtor == null) {
            // Unless the reflective path was forced, the presence of java.sql.NClob in the runtime
            // selects it; if Class.forName fails, the built-in classes are used.
            if (!useNewDriver) {
                try {
                    Class.forName("java.sql.NClob");
                    useNewDriver = true;
                } catch (Exception e) {
                    useNewDriver = false;
                }
            }
            if (useNewDriver) {
                try {
                    // Every class name is one package prefix, assembled from lower-cased pieces,
                    // plus a type suffix. Each getConstructor call names the exact parameter types
                    // that the factories below pass.
                    emptyResultSetCtor = Class.forName(("CData".toLowerCase() + ".jdbc4.LDAP".toLowerCase() + ".JDBC4LDAP") + "EmptyResultSet").getConstructor(new Class[0]);
                    emptyResultSetWithTypeCtor = Class.forName(("CData".toLowerCase() + ".jdbc4.LDAP".toLowerCase() + ".JDBC4LDAP") + "EmptyResultSet").getConstructor(Integer.TYPE);
                    cacheResultSetCtor = Class.forName(("CData".toLowerCase() + ".jdbc4.LDAP".toLowerCase() + ".JDBC4LDAP") + "CacheResultSet").getConstructor(CacheSource.class, ResultSet.class);
                    proxyResultSetCtor = Class.forName(("CData".toLowerCase() + ".jdbc4.LDAP".toLowerCase() + ".JDBC4LDAP") + "ProxyResultSet").getConstructor(LdapResultSet.class, FieldMapping.class, FieldMapping.class, InternalConnection.class);
                    connectionCtor = Class.forName(("CData".toLowerCase() + ".jdbc4.LDAP".toLowerCase() + ".JDBC4LDAP") + "Connection").getConstructor(InternalConnection.class);
                    preparedStatementCtor = Class.forName(("CData".toLowerCase() + ".jdbc4.LDAP".toLowerCase() + ".JDBC4LDAP") + "PreparedStatement").getConstructor(String.class, BaseConnection.class);
                    callableStatementCtor = Class.forName(("CData".toLowerCase() + ".jdbc4.LDAP".toLowerCase() + ".JDBC4LDAP") + "CallableStatement").getConstructor(String.class, BaseConnection.class);
                    // Two GeneralDescription constructors are kept, told apart by a List or a
                    // String array as the first parameter.
                    generalDescriptionCtor = Class.forName(("CData".toLowerCase() + ".jdbc4.LDAP".toLowerCase() + ".JDBC4LDAP") + "GeneralDescription").getConstructor(List.class, ColumnInfo[].class, MetadataOptions.class);
                    generalDescriptionFromNamesCtor = Class.forName(("CData".toLowerCase() + ".jdbc4.LDAP".toLowerCase() + ".JDBC4LDAP") + "GeneralDescription").getConstructor(String[].class, ColumnInfo[].class, MetadataOptions.class);
                    // Three QueryResult constructors are kept. The first ends in a primitive
                    // boolean, matched by Boolean.TYPE; the second drops it; the third takes two
                    // lists plus a connection and a context.
                    queryResultCtor = Class.forName(("CData".toLowerCase() + ".jdbc4.LDAP".toLowerCase() + ".JDBC4LDAP") + "QueryResult").getConstructor(List.class, Hashtable.class, QueryInfo.class, InternalConnection.class, Boolean.TYPE);
                    queryResultTableCtor = Class.forName(("CData".toLowerCase() + ".jdbc4.LDAP".toLowerCase() + ".JDBC4LDAP") + "QueryResult").getConstructor(List.class, Hashtable.class, QueryInfo.class, InternalConnection.class);
                    queryResultListsCtor = Class.forName(("CData".toLowerCase() + ".jdbc4.LDAP".toLowerCase() + ".JDBC4LDAP") + "QueryResult").getConstructor(List.class, List.class, InternalConnection.class, QueryContext.class);
                    statementCtor = Class.forName(("CData".toLowerCase() + ".jdbc4.LDAP".toLowerCase() + ".JDBC4LDAP") + "Statement").getConstructor(BaseConnection.class);
                } catch (Exception e) {
                    throw new LdapSqlException(e.getMessage());
                }
            } else {
                try {
                    // The built-in path loads only the connection class; every other type is built
                    // from this package.
                    oldConnectionCtor = Class.forName(("CData".toLowerCase() + ".jdbc." + "LDAP".toLowerCase() + ".") + "LDAP" + "Connection").getConstructor(InternalConnection.class);
                } catch (Exception e) {
                    throw new LdapSqlException("Unable to load JDBC type: " + e.getMessage());
                }
            }
        }
        return useNewDriver;
    }

    public static LdapResultSet createEmptyResultSet() throws SQLException {
        boolean newDriver = isNewDriver();
        try {
            if (newDriver) {
                // The result is cast to LdapResultSet, so the loaded class must implement it;
                // otherwise the ClassCastException is caught and reported as LdapSqlException.
                return (LdapResultSet) emptyResultSetCtor.newInstance(new Object[0]);
            }
            return new EmptyResultSet();
        } catch (Exception e) {
            throw new LdapSqlException(e.getMessage());
        }
    }

    public static LdapResultSet createEmptyResultSet(int type) throws SQLException {
        boolean newDriver = isNewDriver();
        try {
            if (newDriver) {
                // The int is boxed to match the constructor looked up with Integer.TYPE, and
                // newInstance unboxes it.
                return (LdapResultSet) emptyResultSetWithTypeCtor.newInstance(Integer.valueOf(type));
            }
            return new EmptyResultSet(type);
        } catch (Exception e) {
            throw new LdapSqlException(e.getMessage());
        }
    }

    public static LdapResultSet createCacheResultSet(CacheSource source, ResultSet resultSet) throws SQLException {
        boolean newDriver = isNewDriver();
        try {
            if (newDriver) {
                return (LdapResultSet) cacheResultSetCtor.newInstance(source, resultSet);
            }
            return new CacheResultSet(source, resultSet);
        } catch (Exception e) {
            throw new LdapSqlException(e.getMessage());
        }
    }

    /**
     * The arguments go in the order of the looked-up constructor: base, first mapping, second
     * mapping, connection.
     */
    public static LdapResultSet createProxyResultSet(LdapResultSet base, FieldMapping first, FieldMapping second, InternalConnection connection) throws SQLException {
        boolean newDriver = isNewDriver();
        try {
            if (newDriver) {
                return (LdapResultSet) proxyResultSetCtor.newInstance(base, first, second, connection);
            }
            return new ProxyResultSet(base, first, second, connection);
        } catch (Exception e) {
            throw new LdapSqlException(e.getMessage());
        }
    }

    public static Connection createJdbcConnection(InternalConnection connection) throws SQLException {
        boolean newDriver = isNewDriver();
        try {
            if (newDriver) {
                return (Connection) connectionCtor.newInstance(connection);
            }
            // Unlike the other factories, both branches use reflection, so the built-in path also
            // depends on the constructor that isNewDriver loaded.
            return (Connection) oldConnectionCtor.newInstance(connection);
        } catch (Exception e) {
            // An exception thrown inside a reflected constructor reaches this point wrapped by
            // newInstance, so the message used here may be null or differ from the inner cause's.
            throw new LdapSqlException(e.getMessage());
        }
    }

    /**
     * The statement factories take the SQL text and the owning connection, and the reflective
     * class must be a PreparedStatement for the cast to succeed.
     */
    public static PreparedStatement createPreparedStatement(String sql, BaseConnection connection) throws SQLException {
        boolean newDriver = isNewDriver();
        try {
            if (newDriver) {
                return (PreparedStatement) preparedStatementCtor.newInstance(sql, connection);
            }
            return new LdapPreparedStatement(sql, connection);
        } catch (Exception e) {
            throw new LdapSqlException(e.getMessage());
        }
    }

    public static CallableStatement createCallableStatement(String sql, BaseConnection connection) throws SQLException {
        boolean newDriver = isNewDriver();
        try {
            if (newDriver) {
                return (CallableStatement) callableStatementCtor.newInstance(sql, connection);
            }
            return new LdapCallableStatement(sql, connection);
        } catch (Exception e) {
            throw new LdapSqlException(e.getMessage());
        }
    }

    /**
     * columns is the first argument, which selects the List constructor rather than the
     * String-array one.
     */
    public static GeneralDescription createGeneralDescription(List<ColumnDef> columns, ColumnInfo[] scriptColumns, MetadataOptions options) throws SQLException {
        boolean newDriver = isNewDriver();
        try {
            if (newDriver) {
                return (GeneralDescription) generalDescriptionCtor.newInstance(columns, scriptColumns, options);
            }
            return new GeneralDescription(columns, scriptColumns, options);
        } catch (Exception e) {
            throw new LdapSqlException(e.getMessage());
        }
    }

    /**
     * Builds the description from bare column names through the String-array constructor.
     */
    public static GeneralDescription createGeneralDescriptionFromNames(String[] names, ColumnInfo[] scriptColumns, MetadataOptions options) throws SQLException {
        boolean newDriver = isNewDriver();
        try {
            if (newDriver) {
                return (GeneralDescription) generalDescriptionFromNamesCtor.newInstance(names, scriptColumns, options);
            }
            return new GeneralDescription(names, scriptColumns, options);
        } catch (Exception e) {
            throw new LdapSqlException(e.getMessage());
        }
    }

    public static QueryResult createQueryResult(List<ColumnDef> columns, Hashtable<String, List<ColumnDef>> tableColumns, QueryInfo query, InternalConnection connection, boolean enabled) throws SQLException {
        boolean newDriver = isNewDriver();
        try {
            if (newDriver) {
                // enabled is autoboxed for newInstance and unboxed into the constructor's
                // primitive boolean.
                return (QueryResult) queryResultCtor.newInstance(columns, tableColumns, query, connection, enabled);
            }
            return new QueryResult(columns, tableColumns, query, connection, enabled);
        } catch (Exception e) {
            throw new LdapSqlException(e.getMessage());
        }
    }

    /**
     * Same as createQueryResult, but through the constructor without the boolean.
     */
    public static QueryResult createQueryResultWithTable(List<ColumnDef> columns, Hashtable<String, List<ColumnDef>> tableColumns, QueryInfo query, InternalConnection connection) throws SQLException {
        boolean newDriver = isNewDriver();
        try {
            if (newDriver) {
                return (QueryResult) queryResultTableCtor.newInstance(columns, tableColumns, query, connection);
            }
            return new QueryResult(columns, tableColumns, query, connection);
        } catch (Exception e) {
            throw new LdapSqlException(e.getMessage());
        }
    }

    /**
     * Takes two column lists and a QueryContext instead of a table map and a QueryInfo.
     */
    public static QueryResult createQueryResultWithLists(List<ColumnDef> columns, List<ColumnDef> otherColumns, InternalConnection connection, QueryContext context) throws SQLException {
        boolean newDriver = isNewDriver();
        try {
            if (newDriver) {
                return (QueryResult) queryResultListsCtor.newInstance(columns, otherColumns, connection, context);
            }
            return new QueryResult(columns, otherColumns, connection, context);
        } catch (Exception e) {
            throw new LdapSqlException(e.getMessage());
        }
    }

    /**
     * The statement is created with only its owning connection; no SQL is bound.
     */
    public static Statement createStatement(BaseConnection connection) throws SQLException {
        boolean newDriver = isNewDriver();
        try {
            if (newDriver) {
                return (Statement) statementCtor.newInstance(connection);
            }
            return new LdapStatement(connection);
        } catch (Exception e) {
            throw new LdapSqlException(e.getMessage());
        }
    }
}
