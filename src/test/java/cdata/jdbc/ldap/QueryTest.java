/*
 * Checks how SELECT is translated into directory searches over the scripts' tables: column
 * aliases, ORDER BY, WHERE with AND, OR, NOT, LIKE and IS NULL, multivalued attributes, connection
 * settings that narrow scope and tables, and errors that name what is unknown. All tests share the
 * class's directory and admin connection. TestDirectory.run joins a row's columns with "|" and
 * ends each row with a newline. A missing value shows as the text "null", because appending a null
 * string writes "null".
 */
package cdata.jdbc.ldap;

import static cdata.jdbc.ldap.TestDirectory.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import CalveBex.BaseConnection;
import CalveBex.JdbcFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.Test;

/** Job 5: SELECT over the scripts' tables. */
public class QueryTest extends DirectoryTest {
    @Test
    public void selectsTheMatchingEntriesAsRows() throws Exception {
        // Brackets quote the table name User, and the alias Phone becomes the third column's
        // label.
        ResultSet rows = JdbcFactory.createStatement((BaseConnection) connection)
            .executeQuery("SELECT CN, SN, TelephoneNumber AS Phone FROM [User] WHERE CN LIKE 'B%' ORDER BY CN DESC");
        assertEquals("Phone", rows.getMetaData().getColumnLabel(3));
        assertTrue(rows.next());
        // A lowercase "cn" still finds the CN column, so lookup by column name ignores case.
        assertEquals("Bob Brown", rows.getString("cn"));
        assertEquals("555-0101", rows.getString("Phone"));
        assertTrue(rows.next());
        // Bill Black has no telephoneNumber, so getString(3) returns null, which concatenation
        // renders as "null".
        assertEquals("Bill Black|Black|null\n", "Bill Black|" + rows.getString(2) + "|" + rows.getString(3) + "\n");
        assertFalse(rows.next());
    }

    @Test
    public void delimitedDataJoinsValuesAndMatchesAnyOfThem() throws Exception {
        // Group's Member values are joined with ';' in a single cell.
        String members = "|cn=Bob Brown,ou=People,dc=example,dc=com;cn=Alice Adams,ou=People,dc=example,dc=com\n";
        // ObjectClass gives one row per value (top, then group), while Member stays joined, and
        // the WHERE matches because one of its values equals the parameter.
        assertEquals("top" + members + "group" + members,
            run(connection, "SELECT ObjectClass, Member FROM \"Group\" WHERE Member = ?", "cn=Alice Adams,ou=People,dc=example,dc=com"));
    }

    @Test
    public void personSplitsObjectClassByRowAndByColumn() throws Exception {
        // Alice's two SeeAlso values give two rows, with Id counting them from 1.
        assertEquals("1|cn=Alice Adams,ou=People,dc=example,dc=com|top|person|null|cn=Bob Brown,ou=People,dc=example,dc=com\n"
            + "2|cn=Alice Adams,ou=People,dc=example,dc=com|person|person|null|cn=Bill Black,ou=People,dc=example,dc=com\n",
            run(connection, "SELECT Id, ObjectClass_1, ObjectClass_2, ObjectClass_3, SeeAlso FROM Person WHERE CN = 'Alice Adams'"));
    }

    @Test
    public void whereCombinesAndOrNotLikeAndNull() throws Exception {
        // The parentheses put OR before AND. Bob matches on SN, Alice and Staff match NOT LIKE
        // 'B%', Bill fails both, and ou=People has no CN, so IS NOT NULL drops it.
        assertEquals("cn=Alice Adams\ncn=Bob Brown\ncn=Staff\n", run(connection, "SELECT RDN FROM Top WHERE (SN = 'Brown' OR NOT CN LIKE 'B%') AND CN IS NOT NULL ORDER BY RDN"));
        // IS NULL matches an entry that lacks the attribute.
        assertEquals("Bill Black\n", run(connection, "SELECT CN FROM [User] WHERE TelephoneNumber IS NULL AND SN <> 'Brown'"));
        // '%ll%' matches Bill Black, and ORDER BY can use the alias Name.
        assertEquals("Bob Brown\nBill Black\n", run(connection, "SELECT CN AS Name FROM [User] WHERE CN LIKE '%ll%' OR SN = 'Brown' ORDER BY Name DESC"));
    }

    @Test
    public void scopeAndTablesSettingsTakeEffect() throws Exception {
        // SINGLELEVEL keeps only the base's direct children, and Tables limits the visible tables
        // to those listed, so Person becomes unknown.
        try (Connection single = dir.connect("Scope=SINGLELEVEL;Tables=Top, Sys_Connect")) {
            assertEquals("cn=Staff\nou=People\n", run(single, "SELECT RDN FROM Top ORDER BY RDN"));
            assertEquals("true\n", run(single, "SELECT * FROM Sys_Connect"));
            // fail() throws AssertionError, not SQLException, so only an error raised by this
            // query is caught, and that error must name Person.
            run(single, "SELECT CN FROM Person");
            fail();
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Person"));
        }
    }

    @Test
    public void unknownTableOrColumnIsNamed() throws Exception {
        // The three statements use an unknown table, a column that User lacks in the select list,
        // and an unknown column in WHERE. Each error must name the unknown identifier.
        for (String sql : new String[] {"SELECT * FROM Nothing", "SELECT Mail FROM [User]", "SELECT CN FROM Person WHERE Nothing = 1"}) {
            try {
                run(connection, sql);
                // fail throws AssertionError, which escapes the catch below, so a statement that
                // runs without error fails the test.
                fail(sql);
            } catch (SQLException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(sql.contains("Mail") ? "Mail" : "Nothing"));
            }
        }
    }
}
