/*
 * Executes one SQL statement against XML scripts. QueryInfo parses the statement, and the table
 * (.RSD) or procedure (.RSB) script is found in a per-context catalog and parsed into columns and
 * parameters. run then walks the script's elements, and its rsb:call steps hand the current item
 * to LdapOperations and collect the returned rows in pushed. execute sorts and projects those
 * rows; for an offline SELECT it instead reads rows from CacheSource and filters them by the WHERE
 * tree. execute resets the per-statement fields, so a statement's rows and count last only until
 * the next execute on the same context.
 */
package CalveBex;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Runs one SQL statement on a connection through the table and procedure scripts: the script of
 * the table (LdapScriptRegistry, or a .rsd file in Location) runs its method block, whose calls
 * reach LdapOperations; the rows they push are then filtered, ordered and projected here.
 */
public class QueryContext {
    InternalConnection connection;
    /**
     * execute resets this to -1; after INSERT, UPDATE or DELETE it is raised to at least 0, and
     * any larger count set while the script ran is kept.
     */
    int updateCount = -1;
    QueryInfo query;
    Script script;
    /**
     * Separator for delimitedData values in matches; an rsb:set with attr delimiter replaces it,
     * and execute never resets it, so a change lasts for later statements on this context.
     */
    String delimiter = ";";
    /**
     * Rows gathered by run; cleared at each execute and used directly as the result rows of an
     * online statement.
     */
    List<Map<String, String>> pushed = new ArrayList<Map<String, String>>();
    /**
     * One catalog per suffix, filled on first use and never refreshed, so scripts added later are
     * not seen by this context.
     */
    private final Map<String, Map<String, String>> catalogs = new HashMap<String, Map<String, String>>();

    /** A parsed script: its name, XML root, columns (attr) and parameters (input, output). */
    static class Script {
        String name;
        Element root;
        List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        List<ParamInfo> params = new ArrayList<ParamInfo>();

        /**
         * Case-insensitive search of the declared columns; the first match wins, and null means
         * the name is not declared.
         */
        ColumnInfo column(String name) {
            for (ColumnInfo c : columns)
                if (c.name.equalsIgnoreCase(name))
                    return c;
            return null;
        }
    }

    public QueryContext(InternalConnection connection) {
        this.connection = connection;
    }

    /** A result set for SELECT, EXEC and CALL; null for INSERT, UPDATE and DELETE (see getUpdateCount). */
    public LdapResultSet execute(String sql, Object[] params) throws SQLException {
        // Parsing consumes the ? parameters, so params must follow placeholder order.
        query = QueryInfo.parse(sql, params);
        updateCount = -1;
        // pushed becomes the result rows below, so clearing it keeps the previous statement's rows
        // out.
        pushed.clear();
        if (query.kind.equals("EXEC"))
            return callProcedure();
        script = load(query.table, ".RSD");
        if (script == null)
            throw new SQLException("Table not found: " + query.table + ".");
        // Runs before any script step, so an unknown or read-only column fails the statement
        // without calling LdapOperations.
        checkColumns();
        boolean select = query.kind.equals("SELECT");
        boolean offline = isTrue("Offline");
        // Only SELECT passes when Offline or Readonly is true; the message names Offline when both
        // are set.
        if (!select && (offline || isTrue("Readonly")))
            throw new SQLException(query.kind + " is refused: the connection is " + (offline ? "offline (Offline=true)." : "read-only (Readonly=true)."));
        List<Map<String, String>> rows;
        // An offline SELECT reads the rows stored under the script's name, copies them into
        // case-insensitive rows with text values, and applies the WHERE tree to them.
        if (select && offline) {
            rows = new ArrayList<Map<String, String>>();
            CacheSource cache = new CacheSource(connection);
            try {
                LdapResultSet cached = cache.load(script.name);
                for (Object[] values : cached.getRows()) {
                    Map<String, String> row = newRow();
                    for (int i = 0; i < values.length; i++)
                        row.put(cached.getColumns().get(i).name, values[i] == null ? null : values[i].toString());
                    if (matches(row, query.where))
                        rows.add(row);
                }
            } finally {
                // The cache is closed even when loading fails.
                cache.close();
            }
        } else {
            // SQL verbs map to the method attribute of rsb:script blocks; DELETE takes the default
            // branch.
            String method = switch (query.kind) {
                case "SELECT" -> "GET";
                case "INSERT" -> "POST";
                case "UPDATE" -> "MERGE";
                default -> "DELETE";
            };
            // The run starts with an empty item and an empty output map; rows reach pushed only
            // through rsb:call and rsb:push.
            run(script.root, newRow(), method, new HashMap<String, Map<String, String>>());
            rows = pushed;
        }
        if (!select) {
            // Example: a run that leaves the count at -1 reports 0, while a count of 3 set during
            // the run stays 3.
            updateCount = Math.max(updateCount, 0);
            return null;
        }
        List<String> names = new ArrayList<String>();
        for (ColumnInfo c : script.columns)
            names.add(c.name);
        // Without declared columns, the result columns are the keys of the first row, in that
        // map's key order.
        if (names.isEmpty() && !rows.isEmpty())
            names.addAll(rows.get(0).keySet());
        // Stores every column of every row before sorting and projection, only when the table
        // declares columns and the rows did not come from the cache.
        if (isTrue("AutoCache") && !offline && !script.columns.isEmpty()) {
            CacheSource cache = new CacheSource(connection);
            try {
                cache.store(script.name, columnDefs(names, names), project(rows, names));
            } finally {
                cache.close();
            }
        }
        // Sorting runs on whole rows before projection, so ORDER BY can use a column that is not
        // selected.
        sort(rows);
        List<String> labels = new ArrayList<String>();
        List<String> selected = new ArrayList<String>();
        // * expands to every name, and a named column takes its declared spelling. Example: SELECT
        // *, mail AS m with names [cn, mail] gives selected [cn, mail, mail] and labels [cn, mail,
        // m].
        for (int i = 0; i < query.columns.size(); i++) {
            List<String> some = query.columns.get(i).equals("*") ? names : Collections.singletonList(declared(query.columns.get(i)));
            selected.addAll(some);
            labels.addAll(query.aliases.get(i) != null ? Collections.singletonList(query.aliases.get(i)) : some);
        }
        return new LdapResultSet(columnDefs(selected, labels), project(rows, selected));
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public List<String> getTableNames() throws SQLException {
        return new ArrayList<String>(catalog(".RSD").keySet());
    }

    /**
     * An unknown table gives an empty list, not an error; the same holds for procedures in
     * getParameters.
     */
    public List<ColumnInfo> getColumns(String table) throws SQLException {
        Script s = load(table, ".RSD");
        return s == null ? new ArrayList<ColumnInfo>() : s.columns;
    }

    public List<String> getProcedureNames() throws SQLException {
        return new ArrayList<String>(catalog(".RSB").keySet());
    }

    public List<ParamInfo> getParameters(String procedure) throws SQLException {
        Script s = load(procedure, ".RSB");
        return s == null ? new ArrayList<ParamInfo>() : s.params;
    }

    private LdapResultSet callProcedure() throws SQLException {
        script = load(query.table, ".RSB");
        if (script == null)
            throw new SQLException("Procedure not found: " + query.table + ".");
        // Every input parameter gets its value, in script order, before anything runs.
        Map<String, String> item = newRow();
        List<String> outputs = new ArrayList<String>();
        int position = 0;
        for (ParamInfo p : script.params) {
            if (p.type.equals("output")) {
                outputs.add(p.name);
                continue;
            }
            Object value = null;
            // An input matches by name, ignoring case, or by its position among input parameters
            // only; if several entries match, the last one wins. Example: inputs A and B with EXEC
            // p 1, @B=2 give A the #1 value and B the value 2.
            for (Map.Entry<String, Object> input : query.inputs.entrySet())
                if (input.getKey().equalsIgnoreCase(p.name) || input.getKey().equals("#" + (position + 1)))
                    value = input.getValue();
            position++;
            // A missing input, or a null passed by the caller, falls back to the script default.
            if (value == null)
                value = p.defaultValue;
            // required was normalized to true or false by load, so only a required input with
            // neither a value nor a default fails.
            if (value == null && "true".equalsIgnoreCase(p.required))
                throw new SQLException("The procedure " + script.name + " requires the input " + p.name + ".");
            item.put(p.name, value == null ? null : value.toString());
        }
        // method is null and equalsIgnoreCase(null) is false, so no rsb:script block runs; only
        // the top-level elements of a procedure script take effect.
        run(script.root, item, null, new HashMap<String, Map<String, String>>());
        // Without declared outputs, the columns are the keys of the first pushed row.
        if (outputs.isEmpty() && !pushed.isEmpty())
            outputs.addAll(pushed.get(0).keySet());
        return new LdapResultSet(columnDefs(outputs, outputs), project(pushed, outputs));
    }

    /** Runs the script elements under parent: rsb:set, the rsb:script block of the method, rsb:call and rsb:push. */
    private void run(Element parent, Map<String, String> item, String method, Map<String, Map<String, String>> outputs) throws SQLException {
        // Elements run in document order, so an rsb:set affects only later steps, and item is
        // shared with nested runs.
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element))
                continue;
            Element e = (Element) n;
            String tag = e.getTagName();
            if (tag.equals("rsb:set")) {
                item.put(e.getAttribute("attr"), e.getAttribute("value"));
                if (e.getAttribute("attr").equals("delimiter"))
                    delimiter = e.getAttribute("value");
            } else if (tag.equals("rsb:script") && e.getAttribute("method").equalsIgnoreCase(method)) {
                run(e, item, method, outputs);
            } else if (tag.equals("rsb:call")) {
                // Each returned row replaces the previous one under the out name before the call's
                // child elements run; a call without child elements pushes each row as it is.
                for (Map<String, String> output : LdapOperations.call(this, e.getAttribute("op"), item)) {
                    outputs.put(e.getAttribute("out"), output);
                    if (e.getElementsByTagName("*").getLength() > 0)
                        run(e, item, method, outputs);
                    else
                        pushed.add(output);
                }
            } else if (tag.equals("rsb:push") && outputs.containsKey(e.getAttribute("item"))) {
                pushed.add(outputs.get(e.getAttribute("item")));
            }
        }
    }

    /** True when the row satisfies the condition; a delimitedData value matches when one of its values does. */
    boolean matches(Map<String, String> row, QueryInfo.Condition c) {
        // An absent WHERE accepts every row.
        if (c == null)
            return true;
        if (c.op.equals("AND"))
            return matches(row, c.left) && matches(row, c.right);
        if (c.op.equals("OR"))
            return matches(row, c.left) || matches(row, c.right);
        if (c.op.equals("NOT"))
            return !matches(row, c.left);
        String value = row.get(c.column);
        // IS NULL and IS NOT NULL both end in NULL, and an empty string counts as null. Example:
        // an empty value with IS NOT NULL compares true with false, giving false.
        if (c.op.endsWith("NULL"))
            return (value == null || value.isEmpty()) == c.op.equals("IS NULL");
        // A missing value or a NULL literal fails every comparison, <> included.
        if (value == null || c.value == null)
            return false;
        ColumnInfo column = script.column(c.column);
        // The split uses the current delimiter with limit -1, so empty trailing parts stay.
        // Example: "a;b" with = 'B' matches through b.
        List<String> values = column != null && "delimitedData".equals(column.dataFormat) ? Arrays.asList(value.split(Pattern.quote(delimiter), -1)) : Collections.singletonList(value);
        String wanted = c.value.toString();
        for (String v : values) {
            // = and <> compare ignoring case; LIKE compiles the pattern again for each value part.
            if (c.op.equals("LIKE") ? like(wanted, false).matcher(v).matches() : v.equalsIgnoreCase(wanted))
                return !c.op.equals("<>");
        }
        return c.op.equals("<>");
    }

    /** A LIKE pattern (% any text, _ one character) as a regex; with escapes, \ takes the next character as it is. */
    static Pattern like(String pattern, boolean escapes) {
        // Example: a_c% becomes \Qa\E.\Qc\E.* and matches ABCdef; with escapes, \% matches a
        // literal percent sign.
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char ch = pattern.charAt(i);
            // A backslash at the very end has nothing to escape and is matched literally.
            if (escapes && ch == '\\' && i + 1 < pattern.length())
                regex.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
            else
                regex.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
        }
        // CASE_INSENSITIVE gives LIKE its case blindness, and DOTALL lets % and _ match line
        // breaks.
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }

    boolean isTrue(String setting) {
        // Only the text true, in any case, counts; a null property gives false.
        return "true".equalsIgnoreCase(connection.getProperty(setting));
    }

    static Map<String, String> newRow() {
        // Case-insensitive keys let WHERE, ORDER BY and projection find a column whatever its
        // spelling, and the keys iterate in case-insensitive alphabetical order.
        return new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    }

    private void checkColumns() throws SQLException {
        // A table without declared columns accepts any column name.
        if (script.columns.isEmpty())
            return;
        List<String> used = new ArrayList<String>(query.columns);
        used.addAll(query.orderBy);
        // Removes one * so that it is not checked as a column.
        used.remove("*");
        List<QueryInfo.Condition> conditions = new ArrayList<QueryInfo.Condition>();
        if (query.where != null)
            conditions.add(query.where);
        // Walks the WHERE tree breadth-first by appending children to the list being iterated,
        // collecting the column of each comparison.
        for (int i = 0; i < conditions.size(); i++) {
            QueryInfo.Condition c = conditions.get(i);
            if (c.column != null)
                used.add(c.column);
            for (QueryInfo.Condition child : new QueryInfo.Condition[] {c.left, c.right})
                if (child != null)
                    conditions.add(child);
        }
        for (int i = 0; i < used.size(); i++) {
            ColumnInfo c = script.column(used.get(i));
            // An undeclared name passes only past the select list and only when it equals an
            // alias, which lets ORDER BY and WHERE use an alias.
            if (c == null && !(i >= query.columns.size() && query.aliases.contains(used.get(i))))
                throw new SQLException("Column not found: " + used.get(i) + " in table " + script.name + ".");
            // For INSERT and UPDATE the first entries are the assigned columns, and a read-only
            // one is refused; SELECT may still read it.
            if (c != null && i < query.columns.size() && !query.kind.equals("SELECT") && "true".equals(c.isReadOnly))
                throw new SQLException("Column " + c.name + " of table " + script.name + " is read-only.");
        }
    }

    private String declared(String name) {
        // Returns the declared spelling, or the name unchanged when it is undeclared.
        ColumnInfo c = script.column(name);
        return c != null ? c.name : name;
    }

    private void sort(List<Map<String, String>> rows) {
        // Stable sorts from the last key to the first make the first key primary. Example: ORDER
        // BY dept, name sorts by name, then by dept, leaving names ordered within each dept.
        for (int i = query.orderBy.size() - 1; i >= 0; i--) {
            // An ORDER BY alias sorts on the select column it names.
            int alias = query.aliases.indexOf(query.orderBy.get(i));
            String key = alias >= 0 ? query.columns.get(alias) : query.orderBy.get(i);
            // Text compares ignoring case; nulls sort first, and last once DESC reverses the
            // order.
            Comparator<Map<String, String>> order = Comparator.comparing(row -> row.get(key), Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER));
            Collections.sort(rows, query.descending.get(i) ? order.reversed() : order);
        }
    }

    private List<ColumnDef> columnDefs(List<String> names, List<String> labels) {
        List<ColumnDef> defs = new ArrayList<ColumnDef>();
        for (int i = 0; i < names.size(); i++) {
            // Every column is reported as VARCHAR of the script's table, named by its label;
            // labels must be as long as names.
            ColumnDef def = new ColumnDef(labels.get(i), script.name, Types.VARCHAR);
            ColumnInfo c = script.column(names.get(i));
            def.readOnly = c != null && "true".equals(c.isReadOnly);
            defs.add(def);
        }
        return defs;
    }

    private static List<Object[]> project(List<Map<String, String>> rows, List<String> names) {
        List<Object[]> result = new ArrayList<Object[]>();
        for (Map<String, String> row : rows) {
            Object[] values = new Object[names.size()];
            for (int i = 0; i < values.length; i++)
                values[i] = row.get(names.get(i));
            result.add(values);
        }
        return result;
    }

    /** The scripts of one kind (".RSD" tables, ".RSB" procedures) by name, within the Tables setting; read once per context. */
    private Map<String, String> catalog(String suffix) throws SQLException {
        if (catalogs.containsKey(suffix))
            return catalogs.get(suffix);
        Map<String, String> scripts = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        try {
            LdapScriptRegistry registry = LdapScriptRegistry.getLdapRegistry();
            for (String key : registry.getScriptNames()) {
                String text = registry.getScript(key);
                // The registry key must end with the suffix in the same case.
                if (key.endsWith(suffix)) {
                    Matcher title = Pattern.compile("<rsb:info title=\"([^\"]*)\"").matcher(text);
                    // A registry script is named by its rsb:info title with spaces removed, or
                    // else by its key without the four-character suffix.
                    scripts.put(title.find() ? title.group(1).replace(" ", "") : key.substring(0, key.length() - 4), text);
                }
            }
            // An empty Location adds no files, and listFiles gives null for a path that is not a
            // readable directory, which is treated as no files.
            File[] files = connection.getProperty("Location").isEmpty() ? null : new File(connection.getProperty("Location")).listFiles();
            // File names match the suffix ignoring case, and a file replaces a registry script of
            // the same name.
            for (File file : files == null ? new File[0] : files)
                if (file.getName().toUpperCase().endsWith(suffix))
                    scripts.put(file.getName().substring(0, file.getName().length() - 4), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Any read failure aborts the whole catalog, and nothing is cached for that suffix.
            throw new SQLException("Unable to read the scripts: " + e.getMessage(), e);
        }
        String tables = connection.getProperty("Tables").trim();
        // Tables, a comma-separated list matched ignoring case and spaces, limits only tables;
        // procedures are never filtered.
        if (suffix.equals(".RSD") && !tables.isEmpty()) {
            Set<String> listed = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
            for (String table : tables.split(","))
                listed.add(table.trim());
            scripts.keySet().retainAll(listed);
        }
        catalogs.put(suffix, scripts);
        return scripts;
    }

    private Script load(String name, String suffix) throws SQLException {
        Map<String, String> scripts = catalog(suffix);
        // Lookup ignores case; null here becomes either an error or an empty list for the caller.
        if (!scripts.containsKey(name))
            return null;
        Script s = new Script();
        // Keeps the catalog's spelling of the name for messages and column definitions.
        for (String key : scripts.keySet())
            if (key.equalsIgnoreCase(name))
                s.name = key;
        try {
            // Each load parses the script text again and builds a fresh Script.
            s.root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(scripts.get(name).getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        } catch (Exception e) {
            throw new SQLException("The script of " + name + " cannot be read: " + e.getMessage(), e);
        }
        // Only rsb:info children of the root declare anything: attr elements become columns, and
        // input and output elements become parameters.
        for (Node n = s.root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element) || !((Element) n).getTagName().equals("rsb:info"))
                continue;
            for (Node a = n.getFirstChild(); a != null; a = a.getNextSibling()) {
                if (!(a instanceof Element))
                    continue;
                Element e = (Element) a;
                // desc wins over description when both are present.
                String desc = e.hasAttribute("desc") ? e.getAttribute("desc") : e.getAttribute("description");
                if (e.getTagName().equals("attr")) {
                    ColumnInfo c = new ColumnInfo();
                    c.name = e.getAttribute("name");
                    c.dataType = e.getAttribute("xs:type");
                    // Kept as written, so only readonly="true" in lower case makes a column
                    // read-only later.
                    c.isReadOnly = e.getAttribute("readonly");
                    c.isKey = String.valueOf("true".equals(e.getAttribute("key")));
                    c.description = desc;
                    c.dataFormat = e.getAttribute("other:dataFormat");
                    s.columns.add(c);
                } else if ((e.getTagName().equals("input") || e.getTagName().equals("output")) && !e.getAttribute("name").equals("*")) {
                    ParamInfo p = new ParamInfo();
                    p.name = e.getAttribute("name");
                    p.description = desc;
                    p.required = String.valueOf("true".equals(e.getAttribute("required")));
                    p.type = e.getTagName();
                    // null when absent, so a missing default differs from an empty one.
                    p.defaultValue = e.hasAttribute("default") ? e.getAttribute("default") : null;
                    s.params.add(p);
                }
            }
        }
        return s;
    }
}
