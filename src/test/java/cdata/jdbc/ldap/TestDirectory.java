package cdata.jdbc.ldap;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;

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

    @Override
    public void close() {
        server.shutDown(true);
    }
}
