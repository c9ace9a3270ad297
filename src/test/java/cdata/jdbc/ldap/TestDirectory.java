package cdata.jdbc.ldap;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import CalveBex.BaseConnection;
import CalveBex.JdbcFactory;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * The in-memory directory of the tests: example/directory.ldif on loopback, schema checking off,
 * with the admin cn=admin,dc=example,dc=com / secret.
 */
public class TestDirectory implements AutoCloseable {
    public static final String BASE = "dc=example,dc=com";
    public static final String ADMIN = "cn=admin,dc=example,dc=com";
    public final InMemoryDirectoryServer server;
    public final int port;

    public TestDirectory() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
        config.addAdditionalBindCredentials(ADMIN, "secret");
        config.setSchema(null);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
        server = new InMemoryDirectoryServer(config);
        server.importFromLDIF(true, "example/directory.ldif");
        server.startListening();
        port = server.getListenPort();
    }

    public String url() {
        return "jdbc:ldap:Server=127.0.0.1;Port=" + port + ";User=" + ADMIN + ";Password=secret;BaseDN=" + BASE;
    }

    /** A connection through DriverManager; extra settings ("Name=value;...") are appended to the URL. */
    public Connection connect(String extra) throws Exception {
        Class.forName("cdata.jdbc.ldap.LDAPDriver");
        return DriverManager.getConnection(url() + ";" + extra);
    }

    /**
     * Runs sql with its parameters through JdbcFactory (tests begin behind the licence check) and
     * gives its rows as "value|value" lines, or its update count.
     */
    public static String run(Connection connection, String sql, Object... params) throws Exception {
        PreparedStatement statement = JdbcFactory.createPreparedStatement(sql, (BaseConnection) connection);
        for (int i = 0; i < params.length; i++)
            statement.setObject(i + 1, params[i]);
        if (!statement.execute())
            return String.valueOf(statement.getUpdateCount());
        StringBuilder text = new StringBuilder();
        ResultSet rows = statement.getResultSet();
        while (rows.next())
            for (int c = 1; c <= rows.getMetaData().getColumnCount(); c++)
                text.append(c > 1 ? "|" : "").append(rows.getString(c)).append(c == rows.getMetaData().getColumnCount() ? "\n" : "");
        return text.toString();
    }

    @Override
    public void close() {
        server.shutDown(true);
    }
}
