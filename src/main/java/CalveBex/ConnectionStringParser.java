/*
 * Reads the text left to right in one pass: each pair ends at the next ';', its name is the
 * trimmed text before its first '=', and its value is either the trimmed rest or a quoted run that
 * may go past ';'. A malformed pair stops the parse with an SQLException.
 */
package CalveBex;

import java.sql.SQLException;
import java.util.Hashtable;

/**
 * Reads "Name=Value;Name=Value" text into lower-case names and values. A value in single or
 * double quotes may hold ';' and '=', and a doubled quote inside it stands for one.
 */
public class ConnectionStringParser {
    public static Hashtable<String, String> parse(String text) throws SQLException {
        Hashtable<String, String> result = new Hashtable<>();
        int i = 0, n = text.length();
        while (i < n) {
            int eq = text.indexOf('=', i), semi = text.indexOf(';', i);
            String pair = text.substring(i, semi < 0 ? n : semi).trim();
            // Blank pieces, as in "a=1;;b=2" or after a trailing ';', are skipped.
            if (pair.isEmpty()) {
                i = semi < 0 ? n : semi + 1;
                continue;
            }
            // A ';' before the next '=' means this pair has none.
            if (eq < 0 || semi >= 0 && semi < eq) {
                throw new SQLException("Malformed connection string: '" + pair + "' has no '='.");
            }
            String name = text.substring(i, eq).trim(), value;
            if (name.isEmpty()) {
                throw new SQLException("Malformed connection string: a value has no name at position " + i + ".");
            }
            int j = eq + 1;
            while (j < n && Character.isWhitespace(text.charAt(j))) {
                j++;
            }
            // A quote counts only as the first non-blank character of the value, so "a=x'y" keeps
            // x'y as written.
            if (j < n && (text.charAt(j) == '"' || text.charAt(j) == '\'')) {
                char quote = text.charAt(j);
                StringBuilder quoted = new StringBuilder();
                for (j++; ; j++) {
                    if (j >= n) {
                        throw new SQLException("Malformed connection string: the value of " + name + " has no closing quote.");
                    }
                    // A quote ends the value unless the same quote follows it: 'a''b' gives a'b,
                    // and j is left past the closing quote.
                    if (text.charAt(j) == quote && (++j >= n || text.charAt(j) != quote)) {
                        break;
                    }
                    quoted.append(text.charAt(j));
                }
                // The ';' is searched again from past the closing quote, so one inside the quotes
                // does not end the pair.
                semi = text.indexOf(';', j);
                if (!text.substring(j, semi < 0 ? n : semi).trim().isEmpty()) {
                    throw new SQLException("Malformed connection string: unexpected text after the quoted value of " + name + ".");
                }
                value = quoted.toString();
            } else {
                value = text.substring(eq + 1, semi < 0 ? n : semi).trim();
            }
            // A repeated name keeps its last value.
            result.put(name.toLowerCase(), value);
            i = semi < 0 ? n : semi + 1;
        }
        return result;
    }
}
