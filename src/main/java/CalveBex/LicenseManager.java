package CalveBex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.X509EncodedKeySpec;
import java.sql.SQLException;
import java.util.Base64;
import java.util.Collections;
import java.util.HexFormat;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Licence checks: the installed licence and runtime keys are valid only when the licence server
 * (setting ldap2015.licenseServer / LDAP2015_LICENSE_SERVER) confirms them.
 */
public class LicenseManager {
    public static final String SERVER_SETTING = "ldap2015.licenseServer";
    public static final Path LICENSE_FILE = Path.of(System.getProperty("user.home"), ".northwind", "ldap2015.lic");

    /** The installed licence's key once the server confirms it (status[0] = 1), else null. */
    public static String checkMachineKey(int productId, Class<?> cls, int[] status) throws IOException {
        String key = GetMachineKey();
        if (key.isEmpty()) {
            status[0] = 0;
            return null;
        }
        try {
            verify(productId, key, status);
            return key;
        } catch (IOException e) {
            return null;
        }
    }

    /** Verifies the runtime key, or without one the installed licence; throws unless confirmed. */
    public static void checkRuntimeKey(int productId, Class<?> cls, String runtimeKey, int[] status) throws SQLException {
        try {
            String key = runtimeKey == null || runtimeKey.isEmpty() ? GetMachineKey() : runtimeKey;
            if (key.isEmpty())
                throw new IOException("no licence is installed and no runtime key (RTK) was given.");
            verify(productId, key, status);
        } catch (IOException e) {
            throw new SQLException("No valid licence was found: " + e.getMessage());
        }
    }

    /**
     * The licence server signs each confirmation with the private half of this key, which this
     * project does not hold: an answer from any other server is no confirmation.
     */
    private static final String SERVER_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApMFrhNSIPlQeK3eFZ6KVA65MAz0K39uqrFuyN4soBC7/c6zxwKOjw6dFyEEOnEfNWs1mQKfg0hbxbc2uzvojYcAdv8Np0Y4qK8tIyuRKIsWT9oBAK6evsCqSGF4/pPcjPuKsmy6dW4eRU1aG9WUgcEdRo+HUDtxiyYygs87Vg9GQxVVy2c2FP/N/kYHzUKSLRKve4EPmSue3V3S53u9C4GRr8SI+4EhwXQ3u2qdYDj8sqWIaBd2j8IuxEed6Hu8qW3FWljVfpSa17Z2UFDhjI/lYNkbV5KiTkamt5FwUoT2rl3TtaTk4c0KK7xWN6GkuXfz2sCWVpFQcctPg12/LEQIDAQAB";

    private static void verify(int productId, String key, int[] status) throws IOException {
        String node = LIC_GETNODEID();
        String answer = send("verify", "product", String.valueOf(productId), "key", key, "node", node);
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(SERVER_KEY))));
            signature.update((productId + "|" + key + "|" + node).getBytes(StandardCharsets.UTF_8));
            if (!signature.verify(Base64.getDecoder().decode(answer)))
                throw new SignatureException();
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IOException("the answer of the licence server is not signed by the licence server.");
        }
        status[0] = 1;
    }

    /** The installed licence's key text, "" when none is installed. */
    public static String GetMachineKey() throws IOException {
        return Files.isRegularFile(LICENSE_FILE) ? Files.readString(LICENSE_FILE).trim() : "";
    }

    /** This machine's node id: a hash of the host name and the MAC addresses of its network interfaces. */
    public static String LIC_GETNODEID() throws IOException {
        TreeSet<String> macs = new TreeSet<>();
        for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            byte[] mac = n.getHardwareAddress();
            if (mac != null && n.isUp() && !n.isLoopback())
                macs.add(HexFormat.of().formatHex(mac));
        }
        String machine = InetAddress.getLocalHost().getHostName() + macs;
        return UUID.nameUUIDFromBytes(machine.getBytes(StandardCharsets.UTF_8)).toString().toUpperCase();
    }

    /** POSTs the name/value fields to the licence server's action; its answer, or an IOException with the reason it refused. */
    public static String send(String action, String... fields) throws IOException {
        String url = System.getProperty(SERVER_SETTING, System.getenv().getOrDefault("LDAP2015_LICENSE_SERVER", "http://localhost:8015"));
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2)
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
        int code;
        String answer;
        try {
            HttpURLConnection c = (HttpURLConnection) URI.create(url + "/" + action).toURL().openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setConnectTimeout(10000);
            c.setReadTimeout(30000);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            code = c.getResponseCode();
            InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
            answer = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            throw new IOException("the licence server at " + url + " could not be reached (" + e + ").", e);
        }
        if (code != 200)
            throw new IOException(answer.isEmpty() ? "the licence server refused the request (HTTP " + code + ")." : answer);
        return answer;
    }
}
