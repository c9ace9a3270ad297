/*
 * Parses one SQL statement into plain fields. tokenize splits the whole text first; parse then
 * dispatches on the first token, and the helper methods advance the shared cursor pos over tokens.
 * WHERE text is read by or, and and not calling one another, which gives OR the lowest precedence
 * and NOT the highest. Parameters bind through paramIndex in reading order, and any token left
 * after the statement fails the parse.
 */
package CalveBex;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One parsed SQL statement: SELECT, INSERT, UPDATE, DELETE, or EXEC for a procedure. Each ? takes
 * the next parameter as the statement is read, so a parsed query holds plain values.
 */
public class QueryInfo {
    /**
     * One of SELECT, INSERT, UPDATE, DELETE or EXEC; CALL and {call} also give EXEC.
     */
    public String kind;
    public String table;
    /** The select list ("*" for all), or the columns of INSERT and UPDATE. */
    public List<String> columns = new ArrayList<String>();
    /** The select list's aliases (null where none), or the values of INSERT and UPDATE. */
    public List<String> aliases = new ArrayList<String>();
    /**
     * Values of INSERT and UPDATE, in the same order as columns; numbers stay text.
     */
    public List<Object> values = new ArrayList<Object>();
    public Condition where;
    /**
     * Parallel to descending: entry i of each list describes the ith ORDER BY key.
     */
    public List<String> orderBy = new ArrayList<String>();
    public List<Boolean> descending = new ArrayList<Boolean>();
    /** EXEC's named inputs; {call} and positional EXEC inputs are named "#1", "#2", … */
    public Map<String, Object> inputs = new LinkedHashMap<String, Object>();

    /** A WHERE node: op is AND, OR, NOT (on left), =, <>, LIKE, IS NULL or IS NOT NULL. */
    public static class Condition {
        public String op;
        public Condition left;
        public Condition right;
        /**
         * Set only on comparison nodes; AND, OR and NOT use left and right instead.
         */
        public String column;
        public Object value;
    }

    /**
     * Filled once by tokenize; pos is the index of the next unread token.
     */
    private List<String> tokens = new ArrayList<String>();
    private int pos;
    private Object[] params;
    /**
     * Index of the next parameter for a ?; it is never rewound.
     */
    private int paramIndex;

    public static QueryInfo parse(String sql, Object[] params) throws SQLException {
        QueryInfo q = new QueryInfo();
        q.params = params;
        q.tokenize(sql);
        String first = q.next();
        // The JDBC escape {call name(...)} must end with its closing brace.
        if (first.equals("{")) {
            q.expect("CALL");
            q.parseCall();
            q.expect("}");
        } else if (first.equalsIgnoreCase("CALL")) {
            q.parseCall();
        } else if (first.equalsIgnoreCase("EXEC") || first.equalsIgnoreCase("EXECUTE")) {
            q.kind = "EXEC";
            q.table = q.name();
            // n counts every input, so a positional input after a named one keeps its place.
            // Example: EXEC p 1, @b = 2, 3 gives the keys #1, b and #3.
            for (int n = 1; !q.atEnd(); n++) {
                if (n > 1)
                    q.expect(",");
                String name = "#" + n;
                // Looks one token ahead: a name followed by = is a named input, with one leading @
                // removed.
                if (q.pos + 1 < q.tokens.size() && q.tokens.get(q.pos + 1).equals("=")) {
                    name = q.next().replaceFirst("^@", "");
                    q.next();
                }
                q.inputs.put(name, q.value());
            }
        } else if (first.equalsIgnoreCase("SELECT")) {
            q.kind = "SELECT";
            do {
                // * is kept as is; other column names lose their brackets or double quotes.
                String column = q.next().equals("*") ? "*" : q.unquote(q.tokens.get(q.pos - 1));
                String alias = null;
                // An alias needs AS, or any next token other than a comma or FROM. Example: SELECT
                // cn name, mail FROM t gives columns [cn, mail] and aliases [name, null].
                if (q.accept("AS") || !q.isKeyword(q.peek()))
                    alias = q.unquote(q.next());
                q.columns.add(column);
                q.aliases.add(alias);
            } while (q.accept(","));
            q.expect("FROM");
            q.table = q.name();
            if (q.accept("WHERE"))
                q.where = q.or();
            if (q.accept("ORDER")) {
                q.expect("BY");
                do {
                    q.orderBy.add(q.unquote(q.next()));
                    // DESC is recorded, and ASC is accepted only when DESC was not given.
                    q.descending.add(q.accept("DESC"));
                    if (!q.descending.get(q.descending.size() - 1))
                        q.accept("ASC");
                } while (q.accept(","));
            }
        } else if (first.equalsIgnoreCase("INSERT")) {
            q.kind = "INSERT";
            q.expect("INTO");
            q.table = q.name();
            q.expect("(");
            do {
                q.columns.add(q.unquote(q.next()));
            } while (q.accept(","));
            q.expect(")");
            q.expect("VALUES");
            q.expect("(");
            do {
                q.values.add(q.value());
            } while (q.accept(","));
            q.expect(")");
            // The counts must match before values are paired with columns.
            if (q.values.size() != q.columns.size())
                throw new SQLException("INSERT names " + q.columns.size() + " columns but gives " + q.values.size() + " values.");
        } else if (first.equalsIgnoreCase("UPDATE")) {
            q.kind = "UPDATE";
            q.table = q.name();
            q.expect("SET");
            do {
                q.columns.add(q.unquote(q.next()));
                q.expect("=");
                q.values.add(q.value());
            } while (q.accept(","));
            if (q.accept("WHERE"))
                q.where = q.or();
        } else if (first.equalsIgnoreCase("DELETE")) {
            q.kind = "DELETE";
            q.expect("FROM");
            q.table = q.name();
            if (q.accept("WHERE"))
                q.where = q.or();
        } else {
            throw new SQLException("Unsupported statement: " + sql);
        }
        // One trailing semicolon is optional; any other leftover token is an error.
        q.accept(";");
        if (!q.atEnd())
            throw new SQLException("Unexpected '" + q.peek() + "' in: " + sql);
        return q;
    }

    private void parseCall() throws SQLException {
        kind = "EXEC";
        table = name();
        // Parentheses are optional, () gives no inputs, and each value is numbered #1, #2 and so
        // on in order.
        if (accept("(") && !accept(")")) {
            int n = 1;
            do {
                inputs.put("#" + n++, value());
            } while (accept(","));
            expect(")");
        }
    }

    /**
     * OR binds loosest and groups from the left. Example: a = 1 OR b = 2 AND c = 3 gives OR(a = 1,
     * AND(b = 2, c = 3)).
     */
    private Condition or() throws SQLException {
        Condition c = and();
        while (accept("OR"))
            c = node("OR", c, and());
        return c;
    }

    private Condition and() throws SQLException {
        Condition c = not();
        while (accept("AND"))
            c = node("AND", c, not());
        return c;
    }

    private Condition not() throws SQLException {
        // NOT applies to the following NOT, parenthesized group or comparison, nesting through
        // recursion.
        if (accept("NOT"))
            return node("NOT", not(), null);
        if (accept("(")) {
            Condition c = or();
            expect(")");
            return c;
        }
        Condition c = new Condition();
        c.column = unquote(next());
        // col IS NULL and col IS NOT NULL take no value.
        if (accept("IS")) {
            c.op = accept("NOT") ? "IS NOT NULL" : "IS NULL";
            expect("NULL");
            return c;
        }
        // col NOT LIKE x becomes NOT over a LIKE node; NOT before any other operator is refused.
        boolean negated = accept("NOT");
        String op = next().toUpperCase();
        // != is stored as <>, so only =, <>, LIKE and the NULL tests reach the evaluator.
        if (op.equals("!="))
            op = "<>";
        if (!op.equals("=") && !op.equals("<>") && !op.equals("LIKE") || negated && !op.equals("LIKE"))
            throw new SQLException("Unsupported operator '" + op + "' after " + c.column + ".");
        c.op = op;
        c.value = value();
        return negated ? node("NOT", c, null) : c;
    }

    private static Condition node(String op, Condition left, Condition right) {
        Condition c = new Condition();
        c.op = op;
        c.left = left;
        c.right = right;
        return c;
    }

    /** A table or procedure name; of a qualified name only the last part counts. */
    private String name() throws SQLException {
        // Example: [db].dbo."users" gives users; the earlier parts are read and dropped.
        String name = unquote(next());
        while (accept("."))
            name = unquote(next());
        return name;
    }

    private Object value() throws SQLException {
        String t = next();
        // ? takes the next caller parameter as it is, which may be any object or null.
        if (t.equals("?")) {
            if (params == null || paramIndex >= params.length)
                throw new SQLException("Parameter " + (paramIndex + 1) + " is not set.");
            return params[paramIndex++];
        }
        if (t.equalsIgnoreCase("NULL"))
            return null;
        // A quoted string loses its outer quotes, and each doubled quote becomes one.
        if (t.startsWith("'"))
            return t.substring(1, t.length() - 1).replace("''", "'");
        // A leading minus is a token of its own and is joined to the next token. Example: - 5
        // gives -5.
        if (t.equals("-") || Character.isDigit(t.charAt(0)))
            return t.equals("-") ? "-" + next() : t;
        throw new SQLException("Expected a value but found '" + t + "'.");
    }

    private String unquote(String t) {
        // Strips only the first and last characters; doubled quotes inside are kept.
        if (t.startsWith("[") || t.startsWith("\""))
            return t.substring(1, t.length() - 1);
        return t;
    }

    private boolean isKeyword(String t) {
        // null stands for the end of input; used to decide whether a select item has a bare alias.
        return t == null || t.equals(",") || t.equalsIgnoreCase("FROM");
    }

    private void tokenize(String sql) throws SQLException {
        int i = 0;
        while (i < sql.length()) {
            char c = sql.charAt(i);
            int start = i;
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            // A quoted token runs to its closing character, and inside single quotes a doubled
            // quote does not close it, so 'it''s' is one token; an unclosed quote fails.
            if (c == '\'' || c == '[' || c == '"') {
                char close = c == '[' ? ']' : c;
                do {
                    i = sql.indexOf(close, i + 1);
                    if (i < 0)
                        throw new SQLException("Unterminated " + c + " in: " + sql);
                } while (close == '\'' && i + 1 < sql.length() && sql.charAt(i + 1) == '\'' && ++i > 0);
                i++;
            } else if (Character.isLetterOrDigit(c) || c == '_' || c == '@' || c == '#') {
                while (i < sql.length() && (Character.isLetterOrDigit(sql.charAt(i)) || "_@#$".indexOf(sql.charAt(i)) >= 0))
                    i++;
            } else if ((c == '<' || c == '!' || c == '>') && i + 1 < sql.length() && "=>".indexOf(sql.charAt(i + 1)) >= 0) {
                i += 2;
            } else {
                i++;
            }
            tokens.add(sql.substring(start, i));
        }
    }

    private String peek() {
        // Gives null at the end instead of throwing.
        return pos < tokens.size() ? tokens.get(pos) : null;
    }

    private boolean atEnd() {
        return pos >= tokens.size();
    }

    private String next() throws SQLException {
        if (atEnd())
            throw new SQLException("Unexpected end of statement.");
        return tokens.get(pos++);
    }

    private boolean accept(String token) {
        // Keywords and punctuation match ignoring case.
        if (!atEnd() && tokens.get(pos).equalsIgnoreCase(token)) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(String token) throws SQLException {
        if (!accept(token))
            throw new SQLException("Expected " + token + " but found " + (atEnd() ? "the end" : "'" + peek() + "'") + ".");
    }
}
