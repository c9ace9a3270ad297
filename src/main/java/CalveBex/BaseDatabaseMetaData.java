package CalveBex;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The catalog of the connection's table and procedure scripts; the subclass names the product.
 * All tables are in one catalog and schema.
 */
public abstract class BaseDatabaseMetaData implements DatabaseMetaData {
    public static final String CATALOG = "LDAP", SCHEMA = "LDAP";
    public static final int COLUMN_SIZE = 2000;
    protected BaseConnection connection;

    public BaseDatabaseMetaData(BaseConnection connection) {
        this.connection = connection;
    }

    /** The JDBC type of a script data type. */
    public static int sqlType(String dataType) {
        switch (dataType == null ? "" : dataType.toLowerCase()) {
            case "int": case "integer": return Types.INTEGER;
            case "long": return Types.BIGINT;
            case "boolean": case "bool": return Types.BOOLEAN;
            case "datetime": return Types.TIMESTAMP;
            case "date": return Types.DATE;
            case "double": case "float": return Types.DOUBLE;
            case "decimal": return Types.DECIMAL;
            default: return Types.VARCHAR;
        }
    }

    /** Whether name matches a JDBC search pattern (% any text, _ one character, \ escapes); null matches all. */
    static boolean like(String pattern, String name) {
        return pattern == null || QueryContext.like(pattern, true).matcher(name).matches();
    }

    /** A metadata result; a name ending in '#' is an INTEGER column, in '?' a BOOLEAN one, else VARCHAR. */
    static ResultSet result(List<Object[]> rows, String... names) {
        List<ColumnDef> columns = new ArrayList<>();
        for (String name : names) {
            int type = name.endsWith("#") ? Types.INTEGER : name.endsWith("?") ? Types.BOOLEAN : Types.VARCHAR;
            columns.add(new ColumnDef(name.replaceAll("[#?]$", ""), null, type));
        }
        return new LdapResultSet(columns, rows);
    }

    ResultSet empty() throws SQLException {
        return JdbcFactory.createEmptyResultSet(ResultSet.TYPE_SCROLL_INSENSITIVE);
    }

    QueryContext context() {
        return new QueryContext(connection.internalConnection);
    }

    List<String> tables(QueryContext context, String pattern) throws SQLException {
        List<String> names = new ArrayList<>();
        for (String name : context.getTableNames()) {
            if (like(pattern, name)) {
                names.add(name);
            }
        }
        return names;
    }

    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
        List<Object[]> rows = new ArrayList<>();
        for (String table : tables(context(), tableNamePattern)) {
            String type = table.startsWith("Sys_") ? "SYSTEM TABLE" : "TABLE";
            if (types == null || Arrays.asList(types).contains(type)) {
                rows.add(new Object[] {CATALOG, SCHEMA, table, type, null, null, null, null, null, null});
            }
        }
        return result(rows, "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS", "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "SELF_REFERENCING_COL_NAME", "REF_GENERATION");
    }

    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        List<Object[]> rows = new ArrayList<>();
        QueryContext context = context();
        for (String table : tables(context, tableNamePattern)) {
            int position = 0;
            for (ColumnInfo column : context.getColumns(table)) {
                position++;
                if (like(columnNamePattern, column.name)) {
                    int type = sqlType(column.dataType), size = column.columnSize == null || column.columnSize.trim().isEmpty() ? COLUMN_SIZE : Integer.parseInt(column.columnSize.trim());
                    boolean key = "true".equalsIgnoreCase(column.isKey);
                    rows.add(new Object[] {CATALOG, SCHEMA, table, column.name, type, JDBCType.valueOf(type).getName(), size, null, null, null, key ? columnNoNulls : columnNullable,
                        column.description, null, null, null, type == Types.VARCHAR ? size : null, position, key ? "NO" : "YES", null, null, null, null, "NO", "NO"});
                }
            }
        }
        return result(rows, "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE#", "TYPE_NAME", "COLUMN_SIZE#", "BUFFER_LENGTH#", "DECIMAL_DIGITS#", "NUM_PREC_RADIX#",
            "NULLABLE#", "REMARKS", "COLUMN_DEF", "SQL_DATA_TYPE#", "SQL_DATETIME_SUB#", "CHAR_OCTET_LENGTH#", "ORDINAL_POSITION#", "IS_NULLABLE", "SCOPE_CATALOG", "SCOPE_SCHEMA",
            "SCOPE_TABLE", "SOURCE_DATA_TYPE#", "IS_AUTOINCREMENT", "IS_GENERATEDCOLUMN");
    }

    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
        List<Object[]> rows = new ArrayList<>();
        QueryContext context = context();
        for (String name : tables(context, table)) {
            int sequence = 0;
            for (ColumnInfo column : context.getColumns(name)) {
                if ("true".equalsIgnoreCase(column.isKey)) {
                    rows.add(new Object[] {CATALOG, SCHEMA, name, column.name, ++sequence, null});
                }
            }
        }
        return result(rows, "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ#", "PK_NAME");
    }

    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
        List<Object[]> rows = new ArrayList<>();
        for (String name : context().getProcedureNames()) {
            if (like(procedureNamePattern, name)) {
                rows.add(new Object[] {CATALOG, SCHEMA, name, null, null, null, null, procedureReturnsResult, name});
            }
        }
        return result(rows, "PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "RESERVED1", "RESERVED2", "RESERVED3", "REMARKS", "PROCEDURE_TYPE#", "SPECIFIC_NAME");
    }

    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
        List<Object[]> rows = new ArrayList<>();
        QueryContext context = context();
        for (String name : context.getProcedureNames()) {
            if (!like(procedureNamePattern, name)) {
                continue;
            }
            int position = 0;
            for (ParamInfo param : context.getParameters(name)) {
                position++;
                if (like(columnNamePattern, param.name)) {
                    boolean required = "true".equalsIgnoreCase(param.required);
                    rows.add(new Object[] {CATALOG, SCHEMA, name, param.name, "output".equalsIgnoreCase(param.type) ? procedureColumnOut : procedureColumnIn, Types.VARCHAR, "VARCHAR",
                        COLUMN_SIZE, COLUMN_SIZE, null, null, required ? procedureNoNulls : procedureNullable, param.description, param.defaultValue, null, null, COLUMN_SIZE, position,
                        required ? "NO" : "YES", name});
                }
            }
        }
        return result(rows, "PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "COLUMN_NAME", "COLUMN_TYPE#", "DATA_TYPE#", "TYPE_NAME", "PRECISION#", "LENGTH#", "SCALE#", "RADIX#",
            "NULLABLE#", "REMARKS", "COLUMN_DEF", "SQL_DATA_TYPE#", "SQL_DATETIME_SUB#", "CHAR_OCTET_LENGTH#", "ORDINAL_POSITION#", "IS_NULLABLE", "SPECIFIC_NAME");
    }

    public ResultSet getCatalogs() {
        return result(new ArrayList<>(Arrays.asList(new Object[][] {{CATALOG}})), "TABLE_CAT");
    }

    public ResultSet getSchemas(String catalog, String schemaPattern) {
        List<Object[]> rows = new ArrayList<>();
        if (like(schemaPattern, SCHEMA)) {
            rows.add(new Object[] {SCHEMA, CATALOG});
        }
        return result(rows, "TABLE_SCHEM", "TABLE_CATALOG");
    }

    public ResultSet getSchemas() {
        return getSchemas(null, null);
    }

    public ResultSet getTableTypes() {
        return result(new ArrayList<>(Arrays.asList(new Object[][] {{"SYSTEM TABLE"}, {"TABLE"}})), "TABLE_TYPE");
    }

    public ResultSet getTypeInfo() {
        List<Object[]> rows = new ArrayList<>();
        int[][] types = {{Types.BIGINT, 19}, {Types.DECIMAL, 38}, {Types.INTEGER, 10}, {Types.DOUBLE, 15}, {Types.VARCHAR, COLUMN_SIZE}, {Types.BOOLEAN, 1}, {Types.DATE, 10}, {Types.TIMESTAMP, 23}};
        for (int[] type : types) {
            String name = JDBCType.valueOf(type[0]).getName(), quote = type[0] == Types.VARCHAR || type[0] > Types.BOOLEAN ? "'" : null;
            rows.add(new Object[] {name, type[0], type[1], quote, quote, null, typeNullable, false, typeSearchable, false, false, false, name, 0, 0, null, null, 10});
        }
        return result(rows, "TYPE_NAME", "DATA_TYPE#", "PRECISION#", "LITERAL_PREFIX", "LITERAL_SUFFIX", "CREATE_PARAMS", "NULLABLE#", "CASE_SENSITIVE?", "SEARCHABLE#",
            "UNSIGNED_ATTRIBUTE?", "FIXED_PREC_SCALE?", "AUTO_INCREMENT?", "LOCAL_TYPE_NAME", "MINIMUM_SCALE#", "MAXIMUM_SCALE#", "SQL_DATA_TYPE#", "SQL_DATETIME_SUB#", "NUM_PREC_RADIX#");
    }

    public boolean allProceduresAreCallable() { return true; }
    public boolean allTablesAreSelectable() { return true; }
    public boolean autoCommitFailureClosesAllResultSets() { return false; }
    public boolean dataDefinitionCausesTransactionCommit() { return false; }
    public boolean dataDefinitionIgnoredInTransactions() { return false; }
    public boolean deletesAreDetected(int type) { return false; }
    public boolean doesMaxRowSizeIncludeBlobs() { return false; }
    public boolean generatedKeyAlwaysReturned() { return false; }
    public ResultSet getAttributes(String catalog, String schema, String name, String column) throws SQLException { return empty(); }
    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException { return empty(); }
    public String getCatalogSeparator() { return "."; }
    public String getCatalogTerm() { return "catalog"; }
    public ResultSet getClientInfoProperties() throws SQLException { return empty(); }
    public ResultSet getColumnPrivileges(String catalog, String schema, String name, String column) throws SQLException { return empty(); }
    public Connection getConnection() { return connection; }
    public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException { return empty(); }
    public int getDatabaseMajorVersion() throws SQLException { return getDriverMajorVersion(); }
    public int getDatabaseMinorVersion() throws SQLException { return getDriverMinorVersion(); }
    public int getDefaultTransactionIsolation() { return Connection.TRANSACTION_NONE; }
    public String getDriverName() throws SQLException { return getDatabaseProductName(); }
    public ResultSet getExportedKeys(String catalog, String schema, String name) throws SQLException { return empty(); }
    public String getExtraNameCharacters() { return ""; }
    public ResultSet getFunctionColumns(String catalog, String schema, String name, String column) throws SQLException { return empty(); }
    public ResultSet getFunctions(String catalog, String schema, String name) throws SQLException { return empty(); }
    public String getIdentifierQuoteString() { return "\""; }
    public ResultSet getImportedKeys(String catalog, String schema, String name) throws SQLException { return empty(); }
    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException { return empty(); }
    public int getJDBCMajorVersion() { return 4; }
    public int getJDBCMinorVersion() { return 3; }
    public int getMaxBinaryLiteralLength() { return 0; }
    public int getMaxCatalogNameLength() { return 0; }
    public int getMaxCharLiteralLength() { return 0; }
    public int getMaxColumnNameLength() { return 0; }
    public int getMaxColumnsInGroupBy() { return 0; }
    public int getMaxColumnsInIndex() { return 0; }
    public int getMaxColumnsInOrderBy() { return 0; }
    public int getMaxColumnsInSelect() { return 0; }
    public int getMaxColumnsInTable() { return 0; }
    public int getMaxConnections() { return 0; }
    public int getMaxCursorNameLength() { return 0; }
    public int getMaxIndexLength() { return 0; }
    public int getMaxProcedureNameLength() { return 0; }
    public int getMaxRowSize() { return 0; }
    public int getMaxSchemaNameLength() { return 0; }
    public int getMaxStatementLength() { return 0; }
    public int getMaxStatements() { return 0; }
    public int getMaxTableNameLength() { return 0; }
    public int getMaxTablesInSelect() { return 0; }
    public int getMaxUserNameLength() { return 0; }
    public String getNumericFunctions() { return ""; }
    public String getProcedureTerm() { return "procedure"; }
    public ResultSet getPseudoColumns(String catalog, String schema, String name, String column) throws SQLException { return empty(); }
    public int getResultSetHoldability() { return ResultSet.HOLD_CURSORS_OVER_COMMIT; }
    public RowIdLifetime getRowIdLifetime() { return RowIdLifetime.ROWID_UNSUPPORTED; }
    public String getSQLKeywords() { return ""; }
    public int getSQLStateType() { return sqlStateSQL; }
    public String getSchemaTerm() { return "schema"; }
    public String getSearchStringEscape() { return "\\"; }
    public String getStringFunctions() { return ""; }
    public ResultSet getSuperTables(String catalog, String schema, String name) throws SQLException { return empty(); }
    public ResultSet getSuperTypes(String catalog, String schema, String name) throws SQLException { return empty(); }
    public String getSystemFunctions() { return ""; }
    public ResultSet getTablePrivileges(String catalog, String schema, String name) throws SQLException { return empty(); }
    public String getTimeDateFunctions() { return ""; }
    public ResultSet getUDTs(String catalog, String schema, String name, int[] types) throws SQLException { return empty(); }
    public String getURL() { return connection.internalConnection.url; }
    public String getUserName() throws SQLException { return connection.internalConnection.getProperty("User"); }
    public ResultSet getVersionColumns(String catalog, String schema, String name) throws SQLException { return empty(); }
    public boolean insertsAreDetected(int type) { return false; }
    public boolean isCatalogAtStart() { return true; }
    public boolean isReadOnly() { return connection.isReadOnly(); }
    public boolean locatorsUpdateCopy() { return false; }
    public boolean nullPlusNonNullIsNull() { return true; }
    public boolean nullsAreSortedAtEnd() { return false; }
    public boolean nullsAreSortedAtStart() { return false; }
    public boolean nullsAreSortedHigh() { return false; }
    public boolean nullsAreSortedLow() { return true; }
    public boolean othersDeletesAreVisible(int type) { return false; }
    public boolean othersInsertsAreVisible(int type) { return false; }
    public boolean othersUpdatesAreVisible(int type) { return false; }
    public boolean ownDeletesAreVisible(int type) { return false; }
    public boolean ownInsertsAreVisible(int type) { return false; }
    public boolean ownUpdatesAreVisible(int type) { return false; }
    public boolean storesLowerCaseIdentifiers() { return false; }
    public boolean storesLowerCaseQuotedIdentifiers() { return false; }
    public boolean storesMixedCaseIdentifiers() { return true; }
    public boolean storesMixedCaseQuotedIdentifiers() { return true; }
    public boolean storesUpperCaseIdentifiers() { return false; }
    public boolean storesUpperCaseQuotedIdentifiers() { return false; }
    public boolean supportsANSI92EntryLevelSQL() { return false; }
    public boolean supportsANSI92FullSQL() { return false; }
    public boolean supportsANSI92IntermediateSQL() { return false; }
    public boolean supportsAlterTableWithAddColumn() { return false; }
    public boolean supportsAlterTableWithDropColumn() { return false; }
    public boolean supportsBatchUpdates() { return true; }
    public boolean supportsCatalogsInDataManipulation() { return false; }
    public boolean supportsCatalogsInIndexDefinitions() { return false; }
    public boolean supportsCatalogsInPrivilegeDefinitions() { return false; }
    public boolean supportsCatalogsInProcedureCalls() { return false; }
    public boolean supportsCatalogsInTableDefinitions() { return false; }
    public boolean supportsColumnAliasing() { return true; }
    public boolean supportsConvert() { return false; }
    public boolean supportsConvert(int fromType, int toType) { return false; }
    public boolean supportsCoreSQLGrammar() { return false; }
    public boolean supportsCorrelatedSubqueries() { return false; }
    public boolean supportsDataDefinitionAndDataManipulationTransactions() { return false; }
    public boolean supportsDataManipulationTransactionsOnly() { return false; }
    public boolean supportsDifferentTableCorrelationNames() { return false; }
    public boolean supportsExpressionsInOrderBy() { return false; }
    public boolean supportsExtendedSQLGrammar() { return false; }
    public boolean supportsFullOuterJoins() { return false; }
    public boolean supportsGetGeneratedKeys() { return false; }
    public boolean supportsGroupByBeyondSelect() { return false; }
    public boolean supportsGroupByUnrelated() { return false; }
    public boolean supportsGroupBy() { return false; }
    public boolean supportsIntegrityEnhancementFacility() { return false; }
    public boolean supportsLikeEscapeClause() { return false; }
    public boolean supportsLimitedOuterJoins() { return false; }
    public boolean supportsMinimumSQLGrammar() { return true; }
    public boolean supportsMixedCaseIdentifiers() { return false; }
    public boolean supportsMixedCaseQuotedIdentifiers() { return false; }
    public boolean supportsMultipleOpenResults() { return false; }
    public boolean supportsMultipleResultSets() { return false; }
    public boolean supportsMultipleTransactions() { return false; }
    public boolean supportsNamedParameters() { return false; }
    public boolean supportsNonNullableColumns() { return false; }
    public boolean supportsOpenCursorsAcrossCommit() { return false; }
    public boolean supportsOpenCursorsAcrossRollback() { return false; }
    public boolean supportsOpenStatementsAcrossCommit() { return false; }
    public boolean supportsOpenStatementsAcrossRollback() { return false; }
    public boolean supportsOrderByUnrelated() { return false; }
    public boolean supportsOuterJoins() { return false; }
    public boolean supportsPositionedDelete() { return false; }
    public boolean supportsPositionedUpdate() { return false; }
    public boolean supportsResultSetConcurrency(int type, int concurrency) { return supportsResultSetType(type) && concurrency == ResultSet.CONCUR_READ_ONLY; }
    public boolean supportsResultSetHoldability(int holdability) { return holdability == ResultSet.HOLD_CURSORS_OVER_COMMIT; }
    public boolean supportsResultSetType(int type) { return type == ResultSet.TYPE_FORWARD_ONLY || type == ResultSet.TYPE_SCROLL_INSENSITIVE; }
    public boolean supportsSavepoints() { return false; }
    public boolean supportsSchemasInDataManipulation() { return false; }
    public boolean supportsSchemasInIndexDefinitions() { return false; }
    public boolean supportsSchemasInPrivilegeDefinitions() { return false; }
    public boolean supportsSchemasInProcedureCalls() { return false; }
    public boolean supportsSchemasInTableDefinitions() { return false; }
    public boolean supportsSelectForUpdate() { return false; }
    public boolean supportsStatementPooling() { return false; }
    public boolean supportsStoredFunctionsUsingCallSyntax() { return false; }
    public boolean supportsStoredProcedures() { return true; }
    public boolean supportsSubqueriesInComparisons() { return false; }
    public boolean supportsSubqueriesInExists() { return false; }
    public boolean supportsSubqueriesInIns() { return false; }
    public boolean supportsSubqueriesInQuantifieds() { return false; }
    public boolean supportsTableCorrelationNames() { return false; }
    public boolean supportsTransactionIsolationLevel(int level) { return level == Connection.TRANSACTION_NONE; }
    public boolean supportsTransactions() { return false; }
    public boolean supportsUnionAll() { return false; }
    public boolean supportsUnion() { return false; }
    public boolean updatesAreDetected(int type) { return false; }
    public boolean usesLocalFilePerTable() { return false; }
    public boolean usesLocalFiles() { return false; }
    public <T> T unwrap(Class<T> iface) { return iface.cast(this); }
    public boolean isWrapperFor(Class<?> iface) { return iface.isInstance(this); }
}
