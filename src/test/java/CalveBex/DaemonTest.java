/*
 * Drives Daemon end to end: one TestDirectory and one Daemon in front of it are started once for
 * the whole class, and each test connects through the SQL Server JDBC driver, so every statement
 * passes through the daemon's TDS handling before it reaches the directory. The tests cover plain
 * result sets, prepared and callable statements, update counts, errors that leave the session
 * usable, and refused logins. All tests share one directory, so the phone numbers written by
 * updateCountsAndErrors remain for any test that runs after it.
 */
package CalveBex;

import static org.junit.Assert.*;

import cdata.jdbc.ldap.TestDirectory;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;
import java.util.concurrent.Callable;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class DaemonTest
{
    static TestDirectory directory;
    static Daemon daemon;

    @BeforeClass
    public static void start() throws Exception
    {
        // Started before the daemon, because the daemon's settings need the directory's port.
        directory = new TestDirectory();
        daemon = new Daemon();
        // The daemon is pointed at the directory's port and base DN; clients learn the daemon's
        // own port from getPort, not from the Listen value.
        daemon.start("Listen=0;Server=127.0.0.1;Port=" + directory.port + ";BaseDN=" + TestDirectory.BASE);
    }

    @AfterClass
    public static void stop()
    {
        // Stopped in the reverse order of start: first the daemon, then the directory it forwards
        // to.
        daemon.stop();
        directory.close();
    }

    /**
     * Opens a fresh driver connection as the directory admin. Only the password varies, so tests
     * can check refused logins; encryption is turned off for the plain loopback socket.
     */
    static Connection connect(String password) throws SQLException
    {
        Properties properties = new Properties();
        properties.put("encrypt", "false");
        properties.put("user", TestDirectory.ADMIN);
        properties.put("password", password);
        // a closed prepared statement is unprepared at once, not batched
        properties.put("serverPreparedStatementDiscardThreshold", "1");
        return DriverManager.getConnection("jdbc:sqlserver://127.0.0.1:" + daemon.getPort(), properties);
    }

    @Test
    public void clientReadsRows() throws Exception
    {
        try(Connection connection = connect("secret"); Statement statement = connection.createStatement())
        {
            // ORDER BY CN fixes the row order, so Bill Black comes before Bob Brown; the metadata
            // check confirms that column names survive the trip.
            ResultSet rows = statement.executeQuery("SELECT CN, SN FROM [User] ORDER BY CN");
            assertEquals("SN", rows.getMetaData().getColumnName(2));
            assertTrue(rows.next());
            assertEquals("Bill Black", rows.getString(1));
            assertTrue(rows.next());
            assertEquals("Bob Brown", rows.getString("CN"));
            assertEquals("Brown", rows.getString("SN"));
            assertFalse(rows.next());
        }
    }

    // the client runs sp_executesql first, then sp_prepexec, then sp_execute, and sp_unprepare on close
    @Test
    public void preparedStatementBindsParameters() throws Exception
    {
        try(Connection connection = connect("secret"))
        {
            // Two rounds close and reopen the statement, so preparing again after an unprepare is
            // exercised. Each round runs three executions, and one name repeats.
            for(int round = 0; round < 2; round++)
                try(PreparedStatement statement = connection.prepareStatement("SELECT SN FROM [User] WHERE CN = ?"))
                {
                    for(String name : new String[] {"Bob Brown", "Bill Black", "Bob Brown"})
                    {
                        statement.setString(1, name);
                        ResultSet rows = statement.executeQuery();
                        assertTrue(rows.next());
                        // The expected surname is the text after the first space, so "Bob Brown"
                        // must return "Brown".
                        assertEquals(name.substring(name.indexOf(' ') + 1), rows.getString(1));
                        assertFalse(rows.next());
                    }
                }
        }
    }

    // the output comes back as a RETURNVALUE for the parameter, whose value the client sends as PLP NULL
    @Test
    public void callReturnsItsOutputParameter() throws Exception
    {
        try(Connection connection = connect("secret"); CallableStatement call = connection.prepareCall("{call ResetPassword(?, ?, ?, ?, ?)}"))
        {
            call.setString(1, TestDirectory.ADMIN);
            call.setString(2, "secret");
            call.setString(3, "cn=Bill Black,ou=People,dc=example,dc=com");
            call.setString(4, "billpass");
            // Parameter five is output only, and the procedure reports success as the string
            // "true".
            call.registerOutParameter(5, Types.VARCHAR);
            call.execute();
            assertEquals("true", call.getString(5));
        }
    }

    /**
     * Passes only when the action throws an SQLException whose message holds the expected text.
     * fail() raises an AssertionError, which this catch does not take, so an action that succeeds
     * still fails the test.
     */
    static void assertFails(String expected, Callable<?> action) throws Exception
    {
        try
        {
            action.call();
            fail();
        }
        catch(SQLException e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains(expected));
        }
    }

    // update counts and errors in a batch and in an RPC; the session goes on after an error
    @Test
    public void updateCountsAndErrors() throws Exception
    {
        try(Connection connection = connect("secret"); Statement statement = connection.createStatement())
        {
            assertEquals(1, statement.executeUpdate("UPDATE [User] SET TelephoneNumber = '555-0199' WHERE DN = 'cn=Bill Black,ou=People,dc=example,dc=com'"));
            PreparedStatement update = connection.prepareStatement("UPDATE [User] SET TelephoneNumber = ? WHERE DN = ?");
            update.setString(1, "555-0198");
            update.setString(2, "cn=Bob Brown,ou=People,dc=example,dc=com");
            assertEquals(1, update.executeUpdate());
            // Prepared before any error, so the failing prepared call below runs on the same
            // session as the failing plain query.
            PreparedStatement bad = connection.prepareStatement("SELECT * FROM [NoSuchTable] WHERE CN = ?");
            bad.setString(1, "x");
            assertFails("NoSuchTable", () -> statement.executeQuery("SELECT * FROM [NoSuchTable]"));
            assertFails("NoSuchTable", bad::executeQuery);
            // Reading both new numbers after two failures shows that the updates were kept and
            // that the session still answers; ORDER BY CN puts Bill first.
            ResultSet rows = statement.executeQuery("SELECT TelephoneNumber FROM [User] WHERE CN LIKE 'B%' ORDER BY CN");
            assertTrue(rows.next());
            assertEquals("555-0199", rows.getString(1));
            assertTrue(rows.next());
            assertEquals("555-0198", rows.getString(1));
        }
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception
    {
        // connect itself throws, so the refusal happens during login and not at a later query.
        assertFails("Login failed", () -> connect("wrong"));
        // the daemon still serves other clients
        connect("secret").close();
    }
}
