/*
 * Exercises the driver's stored procedures and checks that table, column, procedure-parameter and
 * primary-key metadata are drawn from its scripts. Every test uses the single in-memory directory
 * and admin connection shared by the class, so a password changed in one test stays changed for
 * the rest. Each test therefore sets any password it later relies on. A password change is proven
 * by opening a new connection with the new password and closing it, because a failed bind makes
 * connect throw.
 */
package cdata.jdbc.ldap;

import static cdata.jdbc.ldap.TestDirectory.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import CalveBex.BaseConnection;
import CalveBex.JdbcFactory;

import java.io.File;
import java.nio.file.Files;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.junit.Test;

/** Jobs 7 and 8: the procedure scripts and the metadata drawn from the scripts. */
public class ProcedureTest extends DirectoryTest {
    @Test
    public void changePasswordNeedsTheCurrentOne() throws Exception {
        // The connection binds as Bob with his current password. ChangePassword gets only the new
        // one, so the connection's own bind identity decides whose password changes.
        try (Connection bob = dir.connect("User=cn=Bob Brown,ou=People,dc=example,dc=com;Password=bobpass")) {
            CallableStatement call = JdbcFactory.createCallableStatement("{call ChangePassword(?)}", (BaseConnection) bob);
            call.setString(1, "newpass");
            assertTrue(call.executeQuery().next());
            assertEquals("true", call.getString("Success"));
        }
        // This bind succeeds only if the new password reached the directory.
        dir.connect("User=cn=Bob Brown,ou=People,dc=example,dc=com;Password=newpass").close();
    }

    @Test
    public void resetPasswordBindsAsTheAdmin() throws Exception {
        // EXEC takes named arguments, and NewPassword is taken from the single ? placeholder. The
        // result is one row with one column, "true".
        assertEquals("true\n", run(connection, "EXEC ResetPassword AdminUser = 'cn=admin,dc=example,dc=com', AdminPassword = 'secret', "
            + "User = 'cn=Bill Black,ou=People,dc=example,dc=com', NewPassword = ?", "reset"));
        dir.connect("User=cn=Bill Black,ou=People,dc=example,dc=com;Password=reset").close();
        try {
            // Leaving out NewPassword must fail with an error that names the missing parameter.
            run(connection, "EXEC ResetPassword AdminUser = 'cn=admin,dc=example,dc=com', AdminPassword = 'secret', User = 'cn=x'");
            fail();
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("NewPassword"));
        }
    }

    @Test
    public void registeredOutputIsReadByTheIndexOfItsPlaceholder() throws Exception {
        // Positional placeholders stand for the same five parameters that
        // metadataComesFromTheScripts counts, and the fifth is registered as output.
        CallableStatement call = JdbcFactory.createCallableStatement("{call ResetPassword(?, ?, ?, ?, ?)}", (BaseConnection) connection);
        call.setString(1, "cn=admin,dc=example,dc=com");
        call.setString(2, "secret");
        call.setString(3, "cn=Bill Black,ou=People,dc=example,dc=com");
        call.setString(4, "bill2");
        call.registerOutParameter(5, Types.VARCHAR);
        call.execute();
        // The output is read by its placeholder index 5, not from a result set column.
        assertEquals("true", call.getString(5));
        dir.connect("User=cn=Bill Black,ou=People,dc=example,dc=com;Password=bill2").close();
    }

    @Test
    public void getAttributesGivesARowPerValue() throws Exception {
        // Each value of a multivalued attribute such as mail comes out as its own name|value row.
        String rows = run(connection, "{call GetAttributes(?)}", "cn=Bob Brown,ou=People,dc=example,dc=com");
        assertTrue(rows, rows.contains("mail|bob@example.com\nmail|bob.brown@example.com\n"));
        // Without the DN argument, the rows include dc|example from the base entry.
        assertTrue(run(connection, "EXEC GetAttributes").contains("dc|example\n"));
    }

    @Test
    public void createTableFromSchemaMakesAQueryableTable() throws Exception {
        // A fresh temporary directory as Location keeps the generated .rsd file away from the
        // scripts already in use.
        File location = Files.createTempDirectory("rsd").toFile();
        try (Connection located = dir.connect("Location=" + location)) {
            // The argument is an LDAP object-class definition, so its MAY attribute title is
            // expected to turn into a Title column. The file is named after its NAME,
            // organizationalPerson.
            String script = run(located, "EXEC CreateTableFromSchema Schema = ?",
                "( 2.5.6.7 NAME 'organizationalPerson' SUP person STRUCTURAL MAY ( title $ ou ) MUST cn )");
            assertTrue(script, script.contains("<attr name=\"Title\"") && new File(location, "organizationalPerson.rsd").isFile());
            // The new table can be queried on the same connection straight away, and only Bill
            // Black and Bob Brown come back, sorted by Cn.
            assertEquals("Bill Black\nBob Brown\n", run(located, "SELECT Cn FROM organizationalPerson ORDER BY Cn"));
        }
    }

    @Test
    public void metadataComesFromTheScripts() throws Exception {
        DatabaseMetaData meta = connection.getMetaData();
        // The pattern "%" matches every table. The expected string ends with a space because the
        // loop appends one after each name.
        ResultSet tables = meta.getTables(null, null, "%", null);
        StringBuilder names = new StringBuilder();
        while (tables.next())
            names.append(tables.getString("TABLE_NAME")).append(' ');
        assertEquals("Group OrganizationalPerson Person Sys_Connect Top User ", names.toString());
        // Only the first column matching "S%" is checked, and it must be SN.
        ResultSet columns = meta.getColumns(null, null, "User", "S%");
        assertTrue(columns.next());
        assertEquals("SN", columns.getString("COLUMN_NAME"));
        ResultSet parameters = meta.getProcedureColumns(null, null, "ResetPassword", "%");
        int count = 0;
        while (parameters.next())
            count++;
        // Five parameters, matching the five placeholders of the positional ResetPassword call.
        assertEquals(5, count);
        assertTrue(meta.getPrimaryKeys(null, null, "Person").next());
    }
}
