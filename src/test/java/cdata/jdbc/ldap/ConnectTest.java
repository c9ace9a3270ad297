/*
 * Tests the LDAP driver's connection side against a fresh TestDirectory per test: URL prefixes,
 * URL settings winning over properties, failure messages, property info, the log file and its
 * rollover, TLS trust through SSLCert, and a SOCKS5 firewall. Two tests start their own servers:
 * an LDAPS in-memory directory with keys made by keytool, and a one-shot SOCKS5 proxy thread that
 * records in the static target field where the driver asked to go.
 */
package cdata.jdbc.ldap;

import static org.junit.Assert.*;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.util.ssl.KeyStoreKeyManager;
import com.unboundid.util.ssl.SSLUtil;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.KeyStore;
import java.sql.*;
import java.util.*;
import org.junit.*;

/** Jobs 1, 2, 3 and 9: URLs, connecting (settings, failures, TLS, SOCKS5), property info, the log. */
public class ConnectTest {
    TestDirectory dir;

    @Before
    public void start() throws Exception {
        // Loading the class by name lets DriverManager find the driver before the first
        // getConnection.
        Class.forName("cdata.jdbc.ldap.LDAPDriver");
        dir = new TestDirectory();
    }

    @After
    public void stop() {
        dir.close();
    }

    /**
     * Returns "connected" when the connection opens and otherwise the SQLException message, so
     * callers can assert on the text of the failure.
     */
    static String failure(String url, Properties props) {
        try {
            DriverManager.getConnection(url, props).close();
            return "connected";
        } catch (SQLException e) {
            return e.getMessage();
        }
    }

    @Test
    public void urlPrefixesInAnyCase() throws Exception {
        Driver driver = new LDAPDriver();
        // Prefixes match in any case, and an empty settings part after the prefix is still
        // accepted.
        for (String url : new String[] {"jdbc:ldap:Server=h", "JDBC:CData:LDAP:Server=h", "jdbc:RSSBUS:ldap:"})
            assertTrue(url, driver.acceptsURL(url));
        // A slash or backslash form after jdbc:ldap: is not the settings syntax and is rejected.
        for (String url : new String[] {"jdbc:ldap://h:389", "jdbc:ldap:\\h"})
            assertFalse(url, driver.acceptsURL(url));
        assertTrue(DriverManager.getDriver("jdbc:cdata:ldap:") instanceof LDAPDriver);
    }

    @Test
    public void urlWinsOverProperties() throws Exception {
        Properties props = new Properties();
        props.setProperty("Password", "wrong");
        props.setProperty("Port", "1");
        // The URL keys are re-cased to PASSWORD and port, yet they beat the wrong Password and the
        // Port 1 in props, so names match regardless of case and the URL wins.
        try (Connection c = DriverManager.getConnection(dir.url().replace("Password=", "PASSWORD=").replace("Port", "port"), props)) {
            assertEquals("Northwind JDBC Driver for LDAP 2015", c.getMetaData().getDatabaseProductName());
            assertEquals("cdata.jdbc4.ldap.JDBC4LDAPConnection", c.getClass().getName());
        }
    }

    @Test
    public void failuresSayWhy() throws Exception {
        // A bad password is reported in the directory's own words.
        assertTrue(failure(dir.url().replace("secret", "bad"), new Properties()).contains("Invalid credentials"));
        int free;
        // Backlog 1 and no accept: the TCP connect succeeds but nothing answers, so Timeout=1 must
        // end the wait.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            free = silent.getLocalPort();
            assertTrue(failure("jdbc:ldap:Server=127.0.0.1;User=cn=x;Password=y;Timeout=1;Port=" + free, new Properties()).contains("timed out"));
        }
        // Once the socket above is closed, the same port refuses connections, and the message must
        // name host:port.
        String refused = failure("jdbc:ldap:Server=127.0.0.1;Port=" + free, new Properties());
        assertTrue(refused, refused.contains("127.0.0.1:" + free) && refused.contains("Connection refused"));
        // An empty Server value is refused with its own message rather than a network error.
        assertTrue(failure("jdbc:ldap:Server=;Port=" + dir.port, new Properties()).contains("Server setting is required"));
    }

    @Test
    public void propertyInfoFromUrlPropertiesAndDefaults() throws Exception {
        Properties props = new Properties();
        props.setProperty("port", "99");
        props.setProperty("timeout", "5");
        Map<String, String> info = new HashMap<>();
        for (DriverPropertyInfo p : new LDAPDriver().getPropertyInfo("jdbc:ldap:Port=1234;User=me", props))
            assertNull(p.name, info.put(p.name, p.value));
        // 39 entries in all. Port 1234 from the URL beats 99 from props, timeout 5 comes from
        // props, and scope falls back to its default.
        assertEquals(39, info.size());
        assertEquals("1234", info.get("port"));
        assertEquals("me", info.get("user "));
        assertEquals("5", info.get("timeout"));
        assertEquals("WHOLESUBTREE", info.get("scope"));
    }

    @Test
    public void logKeepsToVerbosityAndRollsOver() throws Exception {
        Path log = Files.createTempDirectory("log").resolve("driver.log");
        try (Connection c = dir.connect("Logfile=" + log + ";Verbosity=5")) {
            // The failing prepare after connect must not put its SQL in the log, even at Verbosity
            // 5.
            assertThrows(SQLException.class, () -> c.prepareStatement("SELECT 1"));
        }
        String text = Files.readString(log);
        // The log must start with an ISO date and record the address it connected to.
        assertTrue(text, text.matches("(?s)\\d{4}-\\d\\d-\\d\\dT.*Connected to 127.0.0.1:" + dir.port + ".*"));
        assertFalse("SQL logged before the licence check", text.contains("SELECT 1"));
        Files.delete(log);
        // At the default verbosity no Binding line is written, and the size of this run's log
        // becomes the baseline.
        dir.connect("Logfile=" + log).close();
        assertFalse(Files.readString(log).contains("Binding"));
        long size = Files.size(log);
        // The limit is 10 bytes above one connect's log, so the second connect pushes the file
        // past it. For example, a 300-byte log gives a limit of 310, the old 300 bytes move whole
        // to driver.log.1, and the new log holds the fresh Connected line.
        dir.connect("Logfile=" + log + ";MaxLogFileSize=" + (size + 10)).close();
        assertEquals(size, Files.size(log.resolveSibling("driver.log.1")));
        assertTrue(Files.readString(log).contains("Connected"));
    }

    @Test
    public void tlsTrustsExactlySslCert() throws Exception {
        File ks = File.createTempFile("tls", ".p12");
        // Deleted so that keytool creates the PKCS12 store itself instead of opening an empty
        // file.
        ks.delete();
        for (String alias : new String[] {"s", "o"})
            assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", ks.getPath(),
                    "-storepass", "secret", "-alias", alias, "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "san=ip:127.0.0.1")
                    .inheritIO().start().waitFor());
        KeyStore store = KeyStore.getInstance(ks, "secret".toCharArray());
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(TestDirectory.BASE);
        config.addAdditionalBindCredentials(TestDirectory.ADMIN, "secret");
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPSConfig("ldaps", InetAddress.getLoopbackAddress(), 0,
                new SSLUtil(new KeyStoreKeyManager(ks, "secret".toCharArray(), "PKCS12", "s"), null).createSSLContext().getServerSocketFactory(), null));
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        server.startListening();
        try {
            String url = "jdbc:ldap:Server=127.0.0.1;Port=" + server.getListenPort() + ";User=" + TestDirectory.ADMIN + ";Password=secret";
            Properties props = new Properties();
            // SSLCert given as the inline PEM text of s must be enough to trust the server.
            props.setProperty("SSLCert", "-----BEGIN CERTIFICATE-----\n"
                    + Base64.getMimeEncoder().encodeToString(store.getCertificate("s").getEncoded()) + "\n-----END CERTIFICATE-----\n");
            DriverManager.getConnection(url, props).close();
            File other = File.createTempFile("other", ".der");
            Files.write(other.toPath(), store.getCertificate("o").getEncoded());
            // SSLCert is now a path to the DER file of o. Trust is limited to that certificate, so
            // the handshake fails with a PKIX error.
            props.setProperty("SSLCert", other.getPath());
            String untrusted = failure(url, props);
            assertTrue(untrusted, untrusted.contains("PKIX"));
        } finally {
            server.shutDown(true);
        }
    }

    @Test
    public void socks5FirewallWithCredentials() throws Exception {
        String proxy = ";FirewallType=SOCKS5;FirewallServer=127.0.0.1;FirewallUser=u;FirewallPort=";
        // Each socks5() call starts a fresh proxy. The right credentials let the connection
        // through, and the proxy records the directory's address as its target.
        dir.connect(proxy + socks5() + ";FirewallPassword=p").close();
        assertEquals("127.0.0.1:" + dir.port, target);
        // With the wrong password the proxy answers with a failure status, and the driver reports
        // the refusal.
        assertTrue(failure(dir.url() + proxy + socks5() + ";FirewallPassword=x", new Properties()).contains("refused the user name"));
    }

    /**
     * Volatile because the proxy thread writes it and the test thread reads it.
     */
    static volatile String target;

    /** A one-connection SOCKS5 proxy on loopback that wants user u, password p; it notes the target. */
    static int socks5() throws IOException {
        // Backlog 1, and the socket is closed after one accepted client through the try resource
        // s0.
        ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (ServerSocket s0 = ss; Socket s = ss.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                OutputStream out = s.getOutputStream();
                // Reads the version and the method count as one short and keeps the low byte,
                // which is the count, then skips that many method bytes.
                in.readFully(new byte[in.readUnsignedShort() & 0xff]);
                // Selects method 2, user name and password.
                out.write(new byte[] {5, 2});
                in.read();
                // Uses & rather than && so the password is read even when the user name is wrong,
                // which keeps the stream in step.
                boolean ok = new String(in.readNBytes(in.read())).equals("u") & new String(in.readNBytes(in.read())).equals("p");
                // Status 1 rejects the login. The next readFully then hits the end of the stream,
                // and the catch below ends the thread quietly.
                out.write(new byte[] {1, (byte) (ok ? 0 : 1)});
                // Skips the version, command, reserved and address-type bytes. The code then reads
                // a length-prefixed host name, so it expects the driver to send the target as a
                // name.
                in.readFully(new byte[4]);
                String host = new String(in.readNBytes(in.read()));
                int port = in.readUnsignedShort();
                target = host + ":" + port;
                // Success reply with a zero IPv4 address and port.
                out.write(new byte[] {5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
                try (Socket t = new Socket(host, port)) {
                    // Copies from the target to the client on a second thread, while this thread
                    // copies from the client to the target until the client side closes.
                    new Thread(() -> {
                        try {
                            t.getInputStream().transferTo(out);
                        } catch (IOException e) {
                        }
                    }).start();
                    in.transferTo(t.getOutputStream());
                }
            } catch (IOException e) {
            }
        }).start();
        return ss.getLocalPort();
    }
}
