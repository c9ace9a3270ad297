/*
 * Changes directory entries through SQL on the connection inherited from DirectoryTest, and checks
 * each result both with SELECT and directly on dir.server. Covers INSERT under the base DN, an
 * UPDATE that replaces, clears and renames, DELETE, and two refusals: a Readonly connection and a
 * read-only column. Each test creates the entries it changes, apart from the refusal checks
 * against Bob Brown.
 */
package cdata.jdbc.ldap;

import static cdata.jdbc.ldap.TestDirectory.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import CalveBex.BaseConnection;
import CalveBex.JdbcFactory;

import com.unboundid.ldap.sdk.Entry;

import java.sql.Connection;
import java.sql.SQLException;

import org.junit.Test;

/** Job 6: INSERT, UPDATE and DELETE through the tables' POST, MERGE and DELETE blocks. */
public class ChangeTest extends DirectoryTest {
    @Test
    public void insertAddsTheEntryUnderBaseDN() throws Exception {
        // JdbcFactory builds the statement on the underlying connection, and executeUpdate reports
        // one added entry.
        assertEquals(1, JdbcFactory.createStatement((BaseConnection) connection)
            .executeUpdate("INSERT INTO Person (RDN, ObjectClass_1, CN, SN, Description) VALUES ('cn=Ann Lee', 'person', 'Ann Lee', 'Lee', 'one;two')"));
        // The DN is the given RDN joined to the base DN. The semicolon in Description yields two
        // LDAP values, which are shown joined again on read.
        assertEquals("cn=Ann Lee,dc=example,dc=com|one;two\n", run(connection, "SELECT DN, Description FROM Person WHERE CN = 'Ann Lee'"));
        assertArrayEquals(new String[] {"one", "two"}, dir.server.getEntry("cn=Ann Lee,dc=example,dc=com").getAttributeValues("description"));
    }

    @Test
    public void updateReplacesRemovesAndRenames() throws Exception {
        run(connection, "INSERT INTO [User] (RDN, CN, SN, Description) VALUES (?, ?, ?, ?)", "cn=Cy Cole", "Cy Cole", "Cole", "temp");
        // run returns rows as text ending in a newline, so trim leaves just the Id used below.
        String id = run(connection, "SELECT Id FROM [User] WHERE CN = 'Cy Cole'").trim();
        // One statement changes SN, removes Description through NULL and renames the entry through
        // RDN; run reports the update count as text.
        assertEquals("1", run(connection, "UPDATE [User] SET SN = 'Coles', Description = NULL, RDN = 'cn=Cy Coles' WHERE Id = ?", id));
        assertNull(dir.server.getEntry("cn=Cy Cole,dc=example,dc=com"));
        Entry entry = dir.server.getEntry("cn=Cy Coles,dc=example,dc=com");
        assertEquals("Coles", entry.getAttributeValue("sn"));
        assertNull(entry.getAttributeValue("description"));
        // The insert into [User] set no ObjectClass column, yet the entry carries the value User.
        assertEquals("User", entry.getAttributeValue("objectClass"));
        // No matching entry gives a count of 0, not an error.
        assertEquals("0", run(connection, "UPDATE [User] SET SN = 'x' WHERE CN = 'Nobody'"));
    }

    @Test
    public void deleteRemovesTheEntry() throws Exception {
        // Inserted through the Top table with an explicit ObjectClass, then deleted by its full
        // DN.
        run(connection, "INSERT INTO Top (RDN, ObjectClass, CN, SN) VALUES ('cn=Di Dee', 'person', 'Di Dee', 'Dee')");
        assertEquals("1", run(connection, "DELETE FROM Top WHERE DN = 'cn=Di Dee,dc=example,dc=com'"));
        assertNull(dir.server.getEntry("cn=Di Dee,dc=example,dc=com"));
    }

    @Test
    public void readonlyConnectionAndReadonlyColumnsRefuseChanges() throws Exception {
        // Readonly=true refuses the DELETE, and the message names the setting.
        try (Connection readonly = dir.connect("Readonly=true")) {
            run(readonly, "DELETE FROM Person WHERE CN = 'Bob Brown'");
            fail();
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Readonly"));
        }
        try {
            // On a normal connection DN is a read-only column, so setting it is refused as well.
            run(connection, "UPDATE Person SET DN = 'cn=x' WHERE CN = 'Bob Brown'");
            fail();
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("read-only"));
        }
    }
}
