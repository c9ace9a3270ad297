/*
 * Maps the operations that table scripts invoke onto JNDI directory calls and hands back their
 * results as lists of string rows. Reads of a table go through search, which builds an LDAP filter
 * from the query's condition, flattens each found entry into one or more rows and re-checks every
 * row against the full condition; Merge and Delete reuse those rows to pick the entries they
 * change. Columns map to attributes by name, except Id, DN, RDN and BaseDN, which come from the
 * entry's name, and columns whose dataFormat starts with "split", which each stand for one value
 * of a multi-valued attribute. Write counts go to ctx.updateCount, and JNDI failures leave call as
 * SQLException.
 */
package CalveBex;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.LdapName;

/**
 * The operations that the scripts call with rsb:call: ldapadoLDAP (Get, Post, Merge and Delete on
 * a table's entries), ldapadoStoredProcedures (Authenticate, ChangePassword, ResetPassword),
 * ldapadoGetAttributes and ldapadoCreateTableFromSchema. Each gives the items it outputs.
 */
class LdapOperations {
    /**
     * Compared with lowercased column names; these columns are derived from each entry's
     * distinguished name, so they are never requested, filtered on or written as attributes.
     */
    private static final List<String> PSEUDO_COLUMNS = Arrays.asList("id", "dn", "rdn", "basedn");

    /**
     * Dispatches on op and, within it, on the item's action or Operation value, both compared
     * case-insensitively; any unmatched combination ends in an SQLException.
     */
    static List<Map<String, String>> call(QueryContext ctx, String op, Map<String, String> item) throws SQLException {
        try {
            if (op.equalsIgnoreCase("ldapadoLDAP")) {
                // A missing action becomes the text "null" here and so falls through to the
                // unknown-action error instead of a NullPointerException.
                String action = String.valueOf(item.get("action"));
                if (action.equalsIgnoreCase("Get"))
                    return search(ctx);
                // Merge and Delete first run the same search as Get, so they touch exactly the
                // entries whose rows pass the query's condition.
                if (action.equalsIgnoreCase("Post"))
                    insert(ctx);
                else if (action.equalsIgnoreCase("Merge"))
                    update(ctx, search(ctx));
                else if (action.equalsIgnoreCase("Delete"))
                    delete(ctx, search(ctx));
                else
                    throw new SQLException("Unknown action " + action + " of ldapadoLDAP.");
                // Writes return no rows; their effect is reported through ctx.updateCount.
                return Collections.emptyList();
            }
            Map<String, String> out = QueryContext.newRow();
            String operation = String.valueOf(item.get("Operation"));
            if (op.equalsIgnoreCase("ldapadoStoredProcedures") && operation.equalsIgnoreCase("ldapAuthenticate")) {
                // Authentication succeeds when a fresh bind with the configured User and Password
                // does not throw; the context is opened only to test the credentials and is closed
                // at once.
                ctx.connection.connect(ctx.connection.getProperty("User"), ctx.connection.getProperty("Password")).close();
            } else if (op.equalsIgnoreCase("ldapadoStoredProcedures") && operation.equalsIgnoreCase("ldapChangePassword")) {
                String current = ctx.connection.getProperty("Password");
                // Removing the old value and adding the new one in a single modify makes the
                // change depend on the stored current password, unlike the replace used by
                // ResetPassword.
                ctx.connection.getContext().modifyAttributes(ctx.connection.getProperty("User"), new ModificationItem[] {
                    new ModificationItem(DirContext.REMOVE_ATTRIBUTE, new BasicAttribute("userPassword", current)),
                    new ModificationItem(DirContext.ADD_ATTRIBUTE, new BasicAttribute("userPassword", item.get("NewPassword")))});
                // Stored back so later binds of this connection use the new password.
                ctx.connection.setProperty("Password", item.get("NewPassword"));
            } else if (op.equalsIgnoreCase("ldapadoStoredProcedures") && operation.equalsIgnoreCase("ldapResetPassword")) {
                // The reset binds as the administrator named in the item rather than as the
                // connection's user, and the finally closes that context even when the modify
                // fails.
                LdapContext admin = ctx.connection.connect(item.get("AdminUser"), item.get("AdminPassword"));
                try {
                    admin.modifyAttributes(item.get("User"), DirContext.REPLACE_ATTRIBUTE, new BasicAttributes("userPassword", item.get("NewPassword"), true));
                } finally {
                    admin.close();
                }
            } else if (op.equalsIgnoreCase("ldapadoGetAttributes")) {
                // A missing or empty DN reads the attributes of the BaseDN entry itself.
                String dn = item.get("DN") == null || item.get("DN").isEmpty() ? ctx.connection.getProperty("BaseDN") : item.get("DN");
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                NamingEnumeration<? extends Attribute> attributes = ctx.connection.getContext().getAttributes(dn).getAll();
                while (attributes.hasMore()) {
                    Attribute attribute = attributes.next();
                    // Each value of a multi-valued attribute becomes its own row, so an attribute
                    // with three values yields three rows with the same AttributeName.
                    for (String value : values(attribute)) {
                        Map<String, String> row = QueryContext.newRow();
                        row.put("AttributeName", attribute.getID());
                        row.put("AttributeValue", value);
                        rows.add(row);
                    }
                }
                return rows;
            } else if (op.equalsIgnoreCase("ldapadoCreateTableFromSchema")) {
                out.put("Script", createTable(ctx, item.get("Schema")));
                return Collections.singletonList(out);
            } else {
                throw new SQLException("Unknown operation " + op + " " + operation + ".");
            }
            // Reached only by the three stored procedures; the other operations return above.
            out.put("Success", "true");
            return Collections.singletonList(out);
        } catch (NamingException e) {
            throw new SQLException(op + " failed: " + e.getMessage(), e);
        }
    }

    /** The table's rows: its entries under BaseDN within Scope, found with the query's LDAP filter, then matched in full. */
    private static List<Map<String, String>> search(QueryContext ctx) throws NamingException {
        // Split columns such as Mail_1 and Mail_2 share one attribute, so the list is deduplicated
        // before it becomes the requested attribute set.
        List<String> attributes = new ArrayList<String>();
        for (ColumnInfo c : ctx.script.columns)
            if (!PSEUDO_COLUMNS.contains(c.name.toLowerCase()) && !attributes.contains(attribute(c)))
                attributes.add(attribute(c));
        // Built non-exact, so the filter may match more than the condition; the rows are checked
        // again with ctx.matches below.
        String where = filter(ctx, ctx.query.where, false);
        // A table named Top searches every object class.
        String objectClass = ctx.script.name.equalsIgnoreCase("Top") ? "*" : escape(ctx.script.name);
        String scope = ctx.connection.getProperty("Scope");
        // Any Scope other than BASEOBJECT or SINGLELEVEL searches the whole subtree; the two zeros
        // set no count or time limit.
        SearchControls controls = new SearchControls(scope.equalsIgnoreCase("BASEOBJECT") ? SearchControls.OBJECT_SCOPE : scope.equalsIgnoreCase("SINGLELEVEL") ? SearchControls.ONELEVEL_SCOPE : SearchControls.SUBTREE_SCOPE, 0, 0, attributes.toArray(new String[0]), false, false);
        // For table person and condition cn = 'a' the filter is (&(objectClass=person)(cn=a));
        // with no usable condition it is the object class test alone.
        NamingEnumeration<SearchResult> results = ctx.connection.getContext().search(ctx.connection.getProperty("BaseDN"), "(&(objectClass=" + objectClass + ")" + (where == null ? "" : where) + ")", controls);
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        while (results.hasMore()) {
            SearchResult result = results.next();
            LdapName dn = new LdapName(result.getNameInNamespace());
            // An entry gives as many rows as the largest value count among its splitDataByRow
            // columns, and at least one; an entry whose member attribute holds three values gives
            // rows with Id 1|dn, 2|dn and 3|dn.
            int count = 1;
            for (ColumnInfo c : ctx.script.columns)
                if ("splitDataByRow".equals(c.dataFormat))
                    count = Math.max(count, values(result.getAttributes().get(attribute(c))).size());
            for (int i = 0; i < count; i++) {
                Map<String, String> row = QueryContext.newRow();
                row.put("Id", (i + 1) + "|" + dn);
                row.put("DN", dn.toString());
                // LdapName indexes RDNs from the right, so the last index is the leftmost one: for
                // cn=a,ou=b,dc=c the RDN is cn=a and the BaseDN is ou=b,dc=c.
                row.put("RDN", dn.isEmpty() ? "" : dn.getRdn(dn.size() - 1).toString());
                row.put("BaseDN", dn.isEmpty() ? "" : dn.getPrefix(dn.size() - 1).toString());
                for (ColumnInfo c : ctx.script.columns) {
                    if (PSEUDO_COLUMNS.contains(c.name.toLowerCase()))
                        continue;
                    List<String> values = values(result.getAttributes().get(attribute(c)));
                    // splitDataByRow takes value i of the row, splitDataByCol takes the value at
                    // the column's suffix (Mail_2 takes the second), and any other column gets all
                    // values joined with ctx.delimiter.
                    int index = "splitDataByRow".equals(c.dataFormat) ? i : "splitDataByCol".equals(c.dataFormat) ? position(c) - 1 : -1;
                    // An index past the last value, or an attribute with no values, gives null.
                    row.put(c.name, index >= 0 ? (index < values.size() ? values.get(index) : null) : values.isEmpty() ? null : String.join(ctx.delimiter, values));
                }
                // The full condition is applied here because the LDAP filter may have dropped or
                // widened parts of it.
                if (ctx.matches(row, ctx.query.where))
                    rows.add(row);
            }
        }
        return rows;
    }

    /**
     * The LDAP filter of a condition, or null where it has none. It may match more entries than the
     * condition (search then matches each row), so a negation takes only an exact filter.
     */
    private static String filter(QueryContext ctx, QueryInfo.Condition c, boolean exact) {
        // Null means no filter, so the caller searches by object class alone.
        if (c == null)
            return null;
        if (c.op.equals("AND") || c.op.equals("OR")) {
            String left = filter(ctx, c.left, exact);
            String right = filter(ctx, c.right, exact);
            // Dropping one side of an AND only widens the match, which the later row check narrows
            // again; an OR with an unfilterable side, or any incomplete part under NOT, cannot be
            // expressed and gives null.
            if (left == null || right == null)
                return c.op.equals("AND") && !exact ? (left == null ? right : left) : null;
            return "(" + (c.op.equals("AND") ? "&" : "|") + left + right + ")";
        }
        if (c.op.equals("NOT")) {
            // Negating a wider filter would exclude entries that should match, so the inner part
            // must translate exactly.
            String inner = filter(ctx, c.left, true);
            return inner == null ? null : "(!" + inner + ")";
        }
        ColumnInfo column = ctx.script.column(c.column);
        boolean split = column != null && String.valueOf(column.dataFormat).startsWith("split");
        // A split column's attribute also holds the values of sibling rows, so a test on it only
        // works as a widening filter; it is dropped under negation and for <>, where it would
        // exclude entries that have other matching rows.
        if (column == null || PSEUDO_COLUMNS.contains(column.name.toLowerCase()) || split && (exact || c.op.equals("<>")))
            return null;
        String name = attribute(column);
        // IS NULL becomes absence of the attribute and IS NOT NULL its presence.
        if (c.op.endsWith("NULL"))
            return c.op.equals("IS NULL") ? "(!(" + name + "=*))" : "(" + name + "=*)";
        // Comparing with a NULL value gives no filter.
        if (c.value == null)
            return null;
        String value = c.value.toString();
        if (c.op.equals("LIKE")) {
            // An underscore stands for exactly one character, which an LDAP substring filter
            // cannot express, so it is widened to * below and refused where exactness is needed.
            if (exact && value.indexOf('_') >= 0)
                return null;
            // The -1 limit keeps trailing empty parts, so a trailing % still yields a trailing *:
            // jo_n% becomes parts jo, n and empty, and the filter (name=jo*n*).
            String[] parts = value.replace('_', '%').split("%", -1);
            // Each literal piece is escaped, so a literal * in the value cannot turn into a
            // wildcard.
            StringBuilder pattern = new StringBuilder(escape(parts[0]));
            for (int i = 1; i < parts.length; i++)
                pattern.append("*").append(escape(parts[i]));
            // Adjacent wildcards, such as those from %%, collapse to a single *.
            return "(" + name + "=" + pattern.toString().replaceAll("\\*+", "*") + ")";
        }
        // Any other operator reaching here is built as a negated equality.
        return c.op.equals("=") ? "(" + name + "=" + escape(value) + ")" : "(!(" + name + "=" + escape(value) + "))";
    }

    private static void insert(QueryContext ctx) throws SQLException, NamingException {
        QueryInfo q = ctx.query;
        String rdn = null;
        BasicAttributes attributes = new BasicAttributes(true);
        // Columns and values are parallel lists of the INSERT.
        for (int i = 0; i < q.columns.size(); i++) {
            ColumnInfo c = ctx.script.column(q.columns.get(i));
            Object value = q.values.get(i);
            // The RDN column names the new entry rather than becoming an attribute.
            if (c.name.equalsIgnoreCase("RDN"))
                rdn = value == null ? null : value.toString();
            if (value == null || PSEUDO_COLUMNS.contains(c.name.toLowerCase()))
                continue;
            // Attributes are case-insensitive, so two columns naming the same attribute in
            // different case add to one attribute.
            if (attributes.get(attribute(c)) == null)
                attributes.put(new BasicAttribute(attribute(c)));
            // A delimitedData column value is split on ctx.delimiter into several attribute
            // values.
            for (String v : split(ctx, c, value.toString()))
                attributes.get(attribute(c)).add(v);
        }
        if (rdn == null || rdn.isEmpty())
            throw new SQLException("INSERT into " + ctx.script.name + " needs the RDN of the new entry.");
        // Without an explicit objectClass the entry gets the table's name as its object class.
        if (attributes.get("objectClass") == null)
            attributes.put("objectClass", ctx.script.name);
        String base = ctx.connection.getProperty("BaseDN");
        // The new DN is the RDN under BaseDN, e.g. cn=a,ou=b for RDN cn=a and BaseDN ou=b; the
        // context createSubcontext returns is only closed.
        ctx.connection.getContext().createSubcontext(base.isEmpty() ? rdn : rdn + "," + base, attributes).close();
        ctx.updateCount = 1;
    }

    /** Replaces the values of each set attribute, removing it for NULL, and renames an entry given a new RDN. */
    private static void update(QueryContext ctx, List<Map<String, String>> rows) throws NamingException {
        QueryInfo q = ctx.query;
        // An entry split into several rows appears once per row; the set keeps each DN to one
        // modification and gives the count of entries changed.
        Set<String> done = new LinkedHashSet<String>();
        for (Map<String, String> row : rows) {
            String dn = row.get("DN");
            if (!done.add(dn))
                continue;
            List<ModificationItem> changes = new ArrayList<ModificationItem>();
            String newRdn = null;
            for (int i = 0; i < q.columns.size(); i++) {
                ColumnInfo c = ctx.script.column(q.columns.get(i));
                String value = q.values.get(i) == null ? null : q.values.get(i).toString();
                if (c.name.equalsIgnoreCase("RDN")) {
                    newRdn = value;
                    continue;
                }
                List<String> values;
                if ("splitDataByCol".equals(c.dataFormat) || "splitDataByRow".equals(c.dataFormat)) {
                    // A split column changes one value, so the attribute's current values are read
                    // from the server and that value is patched in.
                    values = values(ctx.connection.getContext().getAttributes(dn, new String[] {attribute(c)}).get(attribute(c)));
                    // For splitDataByRow the row's own value locates the slot; -1 when it is not
                    // found, which appends the new value.
                    int index = "splitDataByCol".equals(c.dataFormat) ? position(c) - 1 : values.indexOf(row.get(c.name));
                    // Padding with nulls lets a position past the end be set: with one stored
                    // value, Mail_3 gives [v1, null, new], and removing the nulls leaves [v1,
                    // new].
                    while (index >= values.size())
                        values.add(null);
                    if (index < 0)
                        values.add(value);
                    else
                        values.set(index, value);
                    // Dropping nulls also means that setting a split column to NULL removes just
                    // that value.
                    values.removeAll(Collections.singleton(null));
                } else {
                    // For other columns NULL gives no values, and a replace with no values removes
                    // the attribute.
                    values = value == null ? new ArrayList<String>() : split(ctx, c, value);
                }
                BasicAttribute attribute = new BasicAttribute(attribute(c));
                for (String v : values)
                    attribute.add(v);
                changes.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, attribute));
            }
            if (!changes.isEmpty())
                ctx.connection.getContext().modifyAttributes(dn, changes.toArray(new ModificationItem[0]));
            // Renaming only when the RDN differs, ignoring case, avoids a needless rename; the
            // entry stays under its old BaseDN.
            if (newRdn != null && !newRdn.equalsIgnoreCase(row.get("RDN")))
                ctx.connection.getContext().rename(dn, row.get("BaseDN").isEmpty() ? newRdn : newRdn + "," + row.get("BaseDN"));
        }
        ctx.updateCount = done.size();
    }

    private static void delete(QueryContext ctx, List<Map<String, String>> rows) throws NamingException {
        Set<String> done = new LinkedHashSet<String>();
        // Rows that share a DN delete the entry only once.
        for (Map<String, String> row : rows)
            if (done.add(row.get("DN")))
                ctx.connection.getContext().destroySubcontext(row.get("DN"));
        ctx.updateCount = done.size();
    }

    /** Turns an RFC 2252 objectClass description into a table script of the registry's form, saved in Location when it is set. */
    private static String createTable(QueryContext ctx, String schema) throws SQLException {
        // Takes the first quoted name, also inside a parenthesised list: for NAME 'person' MUST (
        // sn $ cn ) MAY description the table is person.
        Matcher name = Pattern.compile("NAME\\s+\\(?\\s*'([^']+)'").matcher(schema == null ? "" : schema);
        if (!name.find())
            throw new SQLException("The schema has no NAME: " + schema);
        String table = name.group(1);
        StringBuilder script = new StringBuilder("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">\n");
        script.append("  <rsb:info title=\"").append(table).append("\" description=\"Create, update, delete, and query ").append(table).append(" entries in LDAP.\">\n");
        script.append("    <attr name=\"Id\" xs:type=\"string\" readonly=\"true\" key=\"true\" desc=\"The index of the row, when 'splitDataByRow' is set for a column, combined with the full distinguished name.\" />\n");
        script.append("    <attr name=\"DN\" xs:type=\"string\" readonly=\"true\" required=\"false\" desc=\"The full distinguished name.\" />\n");
        script.append("    <attr name=\"RDN\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The relative distinguished name.\"/>\n");
        script.append("    <attr name=\"BaseDN\" xs:type=\"string\" readonly=\"true\" required=\"false\" desc=\"The base distinguished name.\" />\n");
        // Seeding with the pseudo column names keeps a schema attribute such as dn from
        // duplicating them, and an attribute listed in both MUST and MAY appears once, as
        // required.
        Set<String> written = new LinkedHashSet<String>(PSEUDO_COLUMNS);
        for (String kind : new String[] {"MUST", "MAY"}) {
            // Schema is non-null here, since a null one fails the NAME check. A list is
            // parenthesised or a single name: MUST ( sn $ cn ) gives sn and cn, MAY description
            // gives description.
            Matcher list = Pattern.compile("\\b" + kind + "\\s+(\\([^)]*\\)|\\S+)").matcher(schema);
            // objectClass is always a required column, ahead of the schema's own MUST attributes.
            List<String> names = new ArrayList<String>(kind.equals("MUST") ? Arrays.asList("objectClass") : new ArrayList<String>());
            if (list.find())
                names.addAll(Arrays.asList(list.group(1).replaceAll("[()]", " ").trim().split("\\s*\\$\\s*")));
            for (String attribute : names) {
                if (!written.add(attribute.toLowerCase()))
                    continue;
                // Only the first letter is upper-cased, so sn becomes column Sn and later letters
                // keep their case.
                String column = Character.toUpperCase(attribute.charAt(0)) + attribute.substring(1);
                script.append("    <attr name=\"").append(column).append("\" other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"")
                    .append(kind.equals("MUST")).append("\" desc=\"The ").append(kind.equals("MUST") ? "required" : "optional").append(" attribute ").append(column)
                    .append(" for the ").append(table).append(" object class.\"/>\n");
            }
        }
        script.append("  </rsb:info>\n  <rsb:set attr=\"delimiter\" value=\";\"/>\n");
        for (String method : new String[] {"GET", "POST", "MERGE", "DELETE"}) {
            // The action value is the method in title case, Get, Post, Merge or Delete, which call
            // dispatches on.
            script.append("  <rsb:script method=\"").append(method).append("\">\n    <rsb:set attr=\"action\" value=\"").append(method.charAt(0)).append(method.substring(1).toLowerCase())
                .append("\" />\n    <rsb:call op=\"ldapadoLDAP\" out=\"toout\" ignoreprefix=\"ldap\">\n      <rsb:push item=\"toout\"/>\n    </rsb:call>\n  </rsb:script>\n");
        }
        script.append("</rsb:script>\n");
        String location = ctx.connection.getProperty("Location");
        // An empty Location only returns the script; otherwise it is also written as the table
        // name plus .rsd in that directory, replacing any file there.
        if (!location.isEmpty()) {
            try {
                Files.write(new File(location, table + ".rsd").toPath(), script.toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new SQLException("The script of " + table + " cannot be saved in " + location + ": " + e.getMessage(), e);
            }
        }
        return script.toString();
    }

    /** The LDAP attribute of a column: a split column Name_n names the attribute Name. */
    private static String attribute(ColumnInfo c) {
        // Only a trailing underscore-and-digits suffix is removed, so Mail_2 maps to Mail while
        // other names are kept.
        return String.valueOf(c.dataFormat).startsWith("split") ? c.name.replaceFirst("_\\d+$", "") : c.name;
    }

    private static int position(ColumnInfo c) {
        Matcher m = Pattern.compile("_(\\d+)$").matcher(c.name);
        // A split column without a numeric suffix counts as position 1.
        return m.find() ? Integer.parseInt(m.group(1)) : 1;
    }

    private static List<String> split(QueryContext ctx, ColumnInfo c, String value) {
        // Pattern.quote makes the delimiter literal, so a;b split on ; gives a and b; String.split
        // drops trailing empty parts, and the copy gives a list callers can change.
        return new ArrayList<String>("delimitedData".equals(c.dataFormat) ? Arrays.asList(value.split(Pattern.quote(ctx.delimiter))) : Collections.singletonList(value));
    }

    private static List<String> values(Attribute attribute) throws NamingException {
        List<String> values = new ArrayList<String>();
        // A missing attribute gives an empty list.
        for (int i = 0; attribute != null && i < attribute.size(); i++) {
            Object v = attribute.get(i);
            // Binary values are decoded as UTF-8, others by their string form.
            values.add(v instanceof byte[] ? new String((byte[]) v, StandardCharsets.UTF_8) : String.valueOf(v));
        }
        return values;
    }

    private static String escape(String value) {
        StringBuilder escaped = new StringBuilder();
        for (char ch : value.toCharArray())
            escaped.append("\\*()\0".indexOf(ch) >= 0 ? String.format("\\%02x", (int) ch) : String.valueOf(ch));
        return escaped.toString();
    }
}
