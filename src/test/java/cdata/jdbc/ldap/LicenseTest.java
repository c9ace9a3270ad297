/*
 * Checks that the driver refuses statements when its licence server refuses, sends an unsigned
 * answer or cannot be reached, while metadata, version and node-id output, command-line parsing,
 * the installer prompts and the daemon start still behave as expected. A LicenseServerStub on a
 * free loopback port is started once for the class, and its address goes into the JVM-wide
 * LicenseManager.SERVER_SETTING property, so every test here meets that refusing server. The out
 * helper captures what an action prints. unsignedOrUnreachableServerRefuses points the setting
 * elsewhere and must restore it, because later tests rely on the stub address.
 */
package cdata.jdbc.ldap;

import static org.junit.Assert.*;

import CalveBex.BaseConnection;
import CalveBex.CommandLine;
import CalveBex.CommandLineRunner;
import CalveBex.InternalConnection;
import CalveBex.LicenseInfo;
import CalveBex.LicenseManager;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import com.sun.net.httpserver.HttpServer;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.SQLException;
import licenseserver.LicenseServerStub;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

/** Jobs 4 and 11: the licence stays refused by the stand-in licence server. */
public class LicenseTest {
  static LicenseServerStub stub;

  @BeforeClass
  public static void startStub() throws Exception {
    // Port 0 lets the operating system choose a free port, and port() then reports the port that
    // was actually bound.
    stub = new LicenseServerStub(0);
    // A system property is global to the JVM, so it must be set before any connection or
    // LicenseManager call in these tests runs.
    System.setProperty(LicenseManager.SERVER_SETTING, "http://localhost:" + stub.port());
  }

  @AfterClass
  public static void stopStub() {
    stub.stop();
    // Clearing the property keeps the address from leaking into test classes that run later in the
    // same JVM.
    System.clearProperty(LicenseManager.SERVER_SETTING);
  }

  /**
   * Swaps System.out for a byte buffer while the action runs and returns what was printed. The
   * finally puts the old stream back even when the action throws, so a failed assertion never
   * leaves output captured.
   */
  static String out(ThrowingRunnable action) throws Throwable {
    PrintStream old = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Autoflush is on, so each println reaches the buffer before toString reads it.
    System.setOut(new PrintStream(bytes, true));
    try {
      action.run();
    } finally {
      System.setOut(old);
    }
    return bytes.toString();
  }

  @Test
  public void statementsRefusedButMetaDataWorks() throws Exception {
    // c carries a runtime key that the server refuses, and none carries no key at all, so the two
    // refusal messages can be told apart.
    try (TestDirectory dir = new TestDirectory(); Connection c = dir.connect("RTK=FULL-1234");
         Connection none = dir.connect("")) {
      // The server's reason sent in the 403 body must appear in the SQLException, which shows the
      // refusal came from the server.
      String msg = assertThrows(SQLException.class, c::createStatement).getMessage();
      assertTrue(msg, msg.contains(LicenseServerStub.REASON));
      assertThrows(SQLException.class, () -> c.prepareStatement("SELECT * FROM User"));
      assertThrows(SQLException.class, () -> c.prepareCall("{call GetAttributes(?)}"));
      // Reflection reads the private internalConnection to confirm the licence check is still
      // marked pending after the refusals, not recorded as passed.
      Field f = BaseConnection.class.getDeclaredField("internalConnection");
      f.setAccessible(true);
      assertTrue(((InternalConnection) f.get(c)).licenseCheckPending);
      assertTrue(assertThrows(SQLException.class, none::createStatement).getMessage().contains("no licence is installed"));
      // Metadata is not gated, so it works on the refused connection.
      assertNotNull(c.getMetaData().getDatabaseProductName());
    }
    // Checks that no runtime key stays held by the driver once the connections are closed.
    assertEquals("", LDAPDriver.getRTK());
  }

  @Test
  public void unsignedOrUnreachableServerRefuses() throws Exception {
    // This server answers 200 "ok" with no signature, to show that a plain success answer does not
    // pass the check.
    HttpServer permissive = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    permissive.createContext("/", exchange -> {
      exchange.sendResponseHeaders(200, 2);
      exchange.getResponseBody().write("ok".getBytes());
      exchange.close();
    });
    permissive.start();
    System.setProperty(LicenseManager.SERVER_SETTING, "http://localhost:" + permissive.getAddress().getPort());
    try {
      int[] status = new int[1];
      // status is an out-array that the call writes into. With the unsigned answer it must stay 0.
      String msg = assertThrows(SQLException.class, () -> LicenseManager.checkRuntimeKey(13, LDAPDriver.class, "FULL-1", status)).getMessage();
      assertTrue(msg, msg.contains("not signed") && status[0] == 0);
      // With the server stopped, nothing listens on that port, so the same call must fail as
      // unreachable.
      permissive.stop(0);
      msg = assertThrows(SQLException.class, () -> LicenseManager.checkRuntimeKey(13, LDAPDriver.class, "FULL-1", status)).getMessage();
      assertTrue(msg, msg.contains("could not be reached"));
    } finally {
      // Restores the stub address whatever happened, so the tests that follow still meet the
      // refusing server.
      System.setProperty(LicenseManager.SERVER_SETTING, "http://localhost:" + stub.port());
    }
  }

  @Test
  public void versionAndNodeId() throws Throwable {
    assertTrue(out(() -> LDAPDriverMain.main(new String[] {"-version"})).contains("Northwind JDBC Driver for LDAP 2015 (Build: 15.0.5816.0)"));
    String id = out(() -> LDAPDriverMain.main(new String[] {"-nodeid"})).trim();
    // The node id must be an uppercase 8-4-4-4-12 hex GUID. The next line expects the same id from
    // "--NodeId", so the option matches with a double dash and other letter case, and the id is
    // stable across calls.
    assertTrue(id, id.matches("[0-9A-F]{8}(-[0-9A-F]{4}){3}-[0-9A-F]{12}"));
    assertEquals(id, out(() -> LDAPDriverMain.main(new String[] {"--NodeId"})).trim());
  }

  @Test
  public void parseSplitsOptionsFromArguments() {
    // The example shows option tokens being recognised, while the name=value arguments are
    // rejoined with single spaces in their given order.
    CommandLine line = CommandLineRunner.parse(new String[] {"--Install", "Listen=0", "Server=x"});
    assertTrue(line.hasOption(CommandLineRunner.INSTALL_LICENSE_OPTION));
    assertFalse(line.hasOption(CommandLineRunner.VERSION_OPTION));
    assertEquals("Listen=0 Server=x", line.getArguments());
    // In the example the licence type is the leading segment, so "TRIAL-AB-CD" gives "TRIAL", and
    // empty input gives empty output.
    assertEquals("TRIAL", LicenseInfo.LIC_TYPE_OF_LICENSE("TRIAL-AB-CD"));
    assertEquals("", LicenseInfo.LIC_TYPE_OF_LICENSE(""));
  }

  @Test
  public void installerRefusedWithServerReason() throws Throwable {
    ldap2015LicenseInstaller installer = new ldap2015LicenseInstaller();
    // The three input lines answer the prompts in order: name, e-mail, product key.
    installer.setResponseReader(new InputStreamReader(new ByteArrayInputStream("Jo\njo@example.com\nKEY-1\n".getBytes())));
    // install must fail with exactly the server's reason as its message, while its prompts go to
    // the captured output.
    String prompts = out(() -> assertEquals(LicenseServerStub.REASON, assertThrows(Exception.class, installer::install).getMessage()));
    assertTrue(prompts, prompts.contains("Name: ") && prompts.contains("E-mail: ") && prompts.contains("Product key: "));
    // Only a name is supplied, so input runs out before the e-mail and key are asked for, and
    // install must still throw.
    installer.setResponseReader(new InputStreamReader(new ByteArrayInputStream("Jo\n".getBytes())));
    assertThrows(Exception.class, () -> out(installer::install));
  }

  @Test
  public void daemonRefused() throws Throwable {
    // run must print the title and then throw an SQLException whose message starts with "No valid
    // licence".
    String title = out(() -> assertTrue(assertThrows(SQLException.class, () -> CommandLineRunner.run(new ldap2015Daemon(),
        CommandLineRunner.parse(new String[] {"Listen=0"}), "Title")).getMessage().startsWith("No valid licence")));
    // The title is the only thing printed, apart from the line end that trim removes.
    assertEquals("Title", title.trim());
  }
}
