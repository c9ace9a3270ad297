// STAND-IN for the licence server, for tests and tries only: it refuses every request.
package licenseserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** A loopback HTTP server that answers every request with 403 and the refusal REASON. */
public class LicenseServerStub {
    public static final String REASON = "Licence refused: this licence server is a stand-in that accepts no licence.";
    private final HttpServer server;

    public LicenseServerStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            byte[] reason = REASON.getBytes(StandardCharsets.UTF_8);
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(403, reason.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reason);
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Usage: LicenseServerStub [port] (0 or none: any free port). */
    public static void main(String[] args) throws IOException {
        LicenseServerStub stub = new LicenseServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in licence server (refuses every request) at http://localhost:" + stub.port());
    }
}
