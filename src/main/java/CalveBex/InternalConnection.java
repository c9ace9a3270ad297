/*
 * Holds one driver session's settings, opens and closes its JNDI LDAP context, and writes its log.
 * Settings live in a map keyed by name without spaces, in lower case, and absent ones read as
 * empty. open calls connect, which builds the JNDI environment naming the nested Sockets factory.
 * During the bind, connect parks this connection in a thread-local, so the factory that JNDI
 * creates sends each socket through socket(), which adds the firewall handshake and TLS. log
 * appends dated lines to a file and rolls it over by size.
 */
package CalveBex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.Base64;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * The driver's session with the directory: its settings, the bound LDAP context, the log and the
 * licence flag.
 */
public class InternalConnection {
    public String url;
    public boolean licenseCheckPending = true;
    private final String name;
    /**
     * Values are stored under key(name), and null is stored as "", so a null value reads the same
     * as one never set.
     */
    private final Map<String, String> settings = new HashMap<>();
    private LdapContext context;

    public InternalConnection(String name) {
        this.name = name;
    }

    public void setProperty(String name, String value) {
        settings.put(key(name), value == null ? "" : value);
    }

    /** The setting's value, "" when it was never set; names match without case and spaces. */
    public String getProperty(String name) {
        return settings.getOrDefault(key(name), "");
    }

    /**
     * "Max Log File Size" and "maxlogfilesize" share one key; Locale.ROOT keeps the lower-casing
     * independent of the default locale.
     */
    private static String key(String name) {
        return name.replace(" ", "").toLowerCase(Locale.ROOT);
    }

    /**
     * An unset or blank setting gives otherwise; any other text must be a plain integer, or
     * parseInt throws NumberFormatException.
     */
    private int number(String name, int otherwise) {
        String value = getProperty(name).trim();
        return value.isEmpty() ? otherwise : Integer.parseInt(value);
    }

    public void open() throws SQLException {
        // an offline connection answers from the cache alone and never reaches the directory
        if (getProperty("Offline").trim().equalsIgnoreCase("true")) {
            log("Offline: answering from the cache", 1);
            return;
        }
        // A failed bind is logged before it is rethrown, so the log records it even when the
        // caller drops the exception.
        try {
            context = connect(getProperty("User"), getProperty("Password"));
        } catch (SQLException e) {
            log(e.getMessage(), 1);
            throw e;
        }
        log("Connected to " + getProperty("Server") + ":" + getProperty("Port") + " as '" + getProperty("User") + "'", 1);
    }

    public LdapContext getContext() {
        return context;
    }

    /** A new context to the same server with the same settings, bound as user. */
    public LdapContext connect(String user, String password) throws SQLException {
        String host = getProperty("Server").trim(), mech = getProperty("AuthMechanism").trim().toUpperCase(Locale.ROOT);
        if (host.isEmpty()) {
            throw new SQLException("The Server setting is required: it names the LDAP server to connect to.");
        }
        // Port defaults to 389; Timeout is in seconds, and 0 sets no limit.
        int port = number("Port", 389), timeout = number("Timeout", 0);
        Hashtable<String, Object> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, (getProperty("SSLCert").isEmpty() ? "ldap://" : "ldaps://")
                + (host.contains(":") ? "[" + host + "]" : host) + ":" + port);
        env.put("java.naming.ldap.factory.socket", Sockets.class.getName());
        if (!getProperty("Version").trim().isEmpty()) {
            env.put("java.naming.ldap.version", getProperty("Version").trim());
        }
        // Referrals are followed only for the text true, in any case; anything else ignores them.
        env.put(Context.REFERRAL, getProperty("FollowReferrals").trim().equalsIgnoreCase("true") ? "follow" : "ignore");
        // JNDI takes both timeouts in milliseconds, so Timeout 5 becomes 5000.
        if (timeout > 0) {
            env.put("com.sun.jndi.ldap.connect.timeout", String.valueOf(timeout * 1000));
            env.put("com.sun.jndi.ldap.read.timeout", String.valueOf(timeout * 1000));
        }
        // A mechanism other than SIMPLE is passed to JNDI as named. Otherwise an empty user binds
        // anonymously with none, and a named user binds with simple.
        if (!mech.isEmpty() && !mech.equals("SIMPLE")) {
            env.put(Context.SECURITY_AUTHENTICATION, mech);
        } else {
            env.put(Context.SECURITY_AUTHENTICATION, user.isEmpty() ? "none" : "simple");
        }
        if (!user.isEmpty()) {
            env.put(Context.SECURITY_PRINCIPAL, user);
            env.put(Context.SECURITY_CREDENTIALS, password);
        }
        log("Binding to " + env.get(Context.PROVIDER_URL) + " with " + env.get(Context.SECURITY_AUTHENTICATION)
                + ", version " + env.get("java.naming.ldap.version") + ", timeout " + timeout + "s, firewall "
                + getProperty("FirewallType"), 2);
        // CURRENT is set before the context is built because the Sockets instance JNDI creates
        // while connecting reads it then. finally clears it so a later connection on this thread
        // does not inherit it.
        Sockets.CURRENT.set(this);
        try {
            return new InitialLdapContext(env, null);
        } catch (NamingException e) {
            // Authentication failures name the user. Communication failures give the root cause's
            // message when there is one. Any other naming error uses its toString, and the
            // original stays as the cause.
            Throwable cause = e.getRootCause();
            throw new SQLException(e instanceof AuthenticationException ? "Invalid credentials for '" + user + "': " + e.getMessage()
                    : e instanceof CommunicationException ? "Could not connect to " + host + ":" + port + ": "
                    + (cause == null ? e.getMessage() : cause.getMessage()) : e.toString(), e);
        } finally {
            Sockets.CURRENT.remove();
        }
    }

    /** A socket to host:port, through the firewall and in TLS trusting SSLCert when they are set. */
    Socket socket(String host, int port) throws IOException {
        // An empty FirewallType, or NONE, connects straight to the target. Otherwise the socket
        // goes to FirewallServer, on port 80 for TUNNEL and 1080 for the other types, unless
        // FirewallPort is set.
        String type = getProperty("FirewallType").trim().toUpperCase(Locale.ROOT);
        boolean direct = type.isEmpty() || type.equals("NONE");
        int timeout = number("Timeout", 0) * 1000;
        Socket socket = new Socket();
        socket.connect(direct ? new InetSocketAddress(host, port) : new InetSocketAddress(getProperty("FirewallServer").trim(),
                number("FirewallPort", type.equals("TUNNEL") ? 80 : 1080)), timeout);
        try {
            // The read timeout covers only the firewall handshake and is cleared afterwards.
            socket.setSoTimeout(timeout);
            if (!direct) {
                handshake(type, socket, host, port);
            }
            socket.setSoTimeout(0);
            String cert = getProperty("SSLCert").trim();
            // TLS is layered over the connected, possibly tunnelled socket; autoClose true makes
            // closing the TLS socket close this one too.
            return cert.isEmpty() ? socket : trusting(cert).createSocket(socket, host, port, true);
        } catch (IOException e) {
            socket.close();
            throw e;
        }
    }

    /** TLS sockets that trust exactly the certificate cert: PEM text, or a PEM or DER file. */
    private static SSLSocketFactory trusting(String cert) throws IOException {
        try {
            // Text with a PEM header is used as it stands. Otherwise cert is a file path read as
            // ISO-8859-1, which maps each byte to one char, so DER bytes survive the conversion
            // back below.
            String text = cert.contains("-----BEGIN") ? cert : new String(Files.readAllBytes(Path.of(cert)), StandardCharsets.ISO_8859_1);
            // For PEM, the dashed BEGIN and END markers are stripped, and the MIME decoder skips
            // the line breaks.
            byte[] der = text.contains("-----BEGIN") ? Base64.getMimeDecoder().decode(text.replaceAll("-----[^-]*-----", ""))
                    : text.getBytes(StandardCharsets.ISO_8859_1);
            // A new empty key store holding only this certificate takes the place of the
            // platform's default trust anchors.
            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            trusted.load(null, null);
            trusted.setCertificateEntry("server", CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der)));
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(trusted);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(null, trust.getTrustManagers(), null);
            return tls.getSocketFactory();
        } catch (IOException | GeneralSecurityException | IllegalArgumentException e) {
            throw new IOException("SSLCert: " + e, e);
        }
    }

    private void handshake(String type, Socket socket, String host, int port) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        String userName = getProperty("FirewallUser");
        byte[] user = userName.getBytes(StandardCharsets.UTF_8), password = getProperty("FirewallPassword").getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        // TUNNEL sends an HTTP CONNECT, with Basic proxy credentials only when FirewallUser is
        // set. It reads one byte at a time up to the blank line, so no byte after the headers is
        // consumed.
        if (type.equals("TUNNEL")) {
            String target = host + ":" + port, auth = userName.isEmpty() ? "" : "Proxy-Authorization: Basic " + Base64.getEncoder()
                    .encodeToString((userName + ":" + getProperty("FirewallPassword")).getBytes(StandardCharsets.UTF_8)) + "\r\n";
            out.write(("CONNECT " + target + " HTTP/1.1\r\nHost: " + target + "\r\n" + auth + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            StringBuilder reply = new StringBuilder();
            while (reply.indexOf("\r\n\r\n") < 0) {
                int c = in.read();
                if (c < 0) {
                    throw new EOFException("The firewall closed the connection");
                }
                reply.append((char) c);
            }
            String status = reply.substring(0, reply.indexOf("\r\n"));
            if (!status.matches("HTTP/\\S+ 2\\d\\d.*")) {
                throw new IOException("The firewall refused the tunnel to " + target + ": " + status);
            }
        } else if (type.equals("SOCKS4")) {
            // SOCKS4 connect: version 4, command 1, the port big-endian, the resolved address,
            // then the user id ending in a zero byte. Port 389 goes out as 1, 133.
            request.write(new byte[] {4, 1, (byte) (port >> 8), (byte) port});
            request.write(InetAddress.getByName(host).getAddress());
            request.write(user);
            request.write(0);
            out.write(request.toByteArray());
            byte[] reply = new byte[8];
            in.readFully(reply);
            // A second reply byte of 90 means granted; the other reply bytes are read but not
            // examined.
            if (reply[1] != 90) {
                throw new IOException("The SOCKS4 firewall refused the connection to " + host + ":" + port + " (" + reply[1] + ")");
            }
        } else if (type.equals("SOCKS5")) {
            // The greeting offers no authentication, adding username and password when
            // FirewallUser is set.
            out.write(user.length == 0 ? new byte[] {5, 1, 0} : new byte[] {5, 2, 0, 2});
            byte[] reply = new byte[2];
            in.readFully(reply);
            // If method 2 is chosen, a version 1 exchange sends the length-prefixed user and
            // password and expects status 0. reset empties the buffer for the connect request.
            if (reply[1] == 2) {
                request.write(new byte[] {1, (byte) user.length});
                request.write(user);
                request.write(password.length);
                request.write(password);
                out.write(request.toByteArray());
                request.reset();
                in.readFully(reply);
                if (reply[1] != 0) {
                    throw new IOException("The SOCKS5 firewall refused the user name and password");
                }
            } else if (reply[1] != 0) {
                throw new IOException("The SOCKS5 firewall accepts none of the offered authentication methods");
            }
            // The target is sent by name as address type 3, so the firewall resolves it; the
            // name's length goes into one byte.
            byte[] name = host.getBytes(StandardCharsets.ISO_8859_1);
            request.write(new byte[] {5, 1, 0, 3, (byte) name.length});
            request.write(name);
            request.write(new byte[] {(byte) (port >> 8), (byte) port});
            out.write(request.toByteArray());
            reply = new byte[4];
            in.readFully(reply);
            if (reply[1] != 0) {
                throw new IOException("The SOCKS5 firewall refused the connection to " + host + ":" + port + " (" + reply[1] + ")");
            }
            // Skips the reply's bound address by its type: 4 bytes for IPv4, 16 for IPv6, or a
            // length byte and that many for a name, then 2 port bytes. This leaves the stream at
            // the relayed data.
            in.readFully(new byte[(reply[3] == 1 ? 4 : reply[3] == 4 ? 16 : in.readUnsignedByte()) + 2]);
        } else {
            throw new IOException("Unknown FirewallType " + type + ": use NONE, TUNNEL, SOCKS4 or SOCKS5");
        }
    }

    /**
     * Closing twice does nothing more. A failed close is logged, and the context is still dropped.
     */
    public void close() {
        if (context != null) {
            try {
                context.close();
            } catch (NamingException e) {
                log("Close: " + e, 2);
            }
            context = null;
            log("Closed", 2);
        }
    }

    /**
     * An offline connection never opens a context, so it reads as closed.
     */
    public boolean isClosed() {
        return context == null;
    }

    /** Appends a dated line to Logfile when level is at most Verbosity, rolling the file past MaxLogFileSize. */
    public synchronized void log(String message, int level) {
        // Nothing is written when Logfile is unset or when level exceeds Verbosity, which defaults
        // to 1. A bad Verbosity or size setting drops the line silently through the catch.
        String file = getProperty("Logfile").trim();
        try {
            if (file.isEmpty() || level > number("Verbosity", 1)) {
                return;
            }
            byte[] line = (LocalDateTime.now() + " " + name + " [" + level + "] " + message + System.lineSeparator())
                    .getBytes(StandardCharsets.UTF_8);
            String max = getProperty("MaxLogFileSize").trim().toUpperCase(Locale.ROOT);
            // MaxLogFileSize is a byte count with an optional KB or MB suffix. "2 MB" gives 2 <<
            // 20 = 2097152 bytes; unset gives 0, which turns rolling off.
            int shift = max.endsWith("KB") ? 10 : max.endsWith("MB") ? 20 : 0;
            long limit = max.isEmpty() ? 0 : Long.parseLong(max.substring(0, max.length() - (shift > 0 ? 2 : 0)).trim()) << shift;
            long length = new File(file).length();
            // The file rolls only when it already has content and the new line would pass the
            // limit. It moves to the first unused name of file.1, file.2 and so on, and the append
            // starts a new file.
            if (limit > 0 && length > 0 && length + line.length > limit) {
                int n = 1;
                while (new File(file + "." + n).exists()) {
                    n++;
                }
                Files.move(Path.of(file), Path.of(file + "." + n));
            }
            Files.write(Path.of(file), line, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException | RuntimeException e) {
            // logging never fails the driver
        }
    }

    /**
     * JNDI's socket factory: getDefault() answers for the connection opening on this thread. It makes
     * no unconnected sockets, so JNDI calls createSocket(host, port), which keeps to Timeout itself.
     */
    public static class Sockets extends SocketFactory {
        static final ThreadLocal<InternalConnection> CURRENT = new ThreadLocal<>();
        /**
         * Read when the instance is built, so a factory made while no connection is opening on
         * this thread makes plain direct sockets.
         */
        private final InternalConnection connection = CURRENT.get();

        /**
         * Each call builds a new instance, which binds the factory to whatever connection CURRENT
         * holds at that moment.
         */
        public static SocketFactory getDefault() {
            return new Sockets();
        }

        public Socket createSocket(String host, int port) throws IOException {
            return connection == null ? new Socket(host, port) : connection.socket(host, port);
        }

        public Socket createSocket(InetAddress host, int port) throws IOException {
            return createSocket(host.getHostAddress(), port);
        }

        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            return createSocket(host, port);
        }

        public Socket createSocket(InetAddress host, int port, InetAddress localHost, int localPort) throws IOException {
            return createSocket(host.getHostAddress(), port);
        }
    }
}
