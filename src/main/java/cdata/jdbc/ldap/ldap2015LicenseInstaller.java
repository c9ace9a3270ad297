/*
 * Prompts on standard output for three answers read from the response reader. It sends them with
 * this machine's node id to LicenseManager.send, then writes the returned text to
 * LicenseManager.LICENSE_FILE after creating that file's folders. setResponseReader must be called
 * before install, since ask reads from that reader.
 */
package cdata.jdbc.ldap;

import CalveBex.LicenseManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;

/**
 * Activates a licence: asks name, e-mail and product key, and installs the licence the licence
 * server grants for them on this machine.
 */
public class ldap2015LicenseInstaller {
  private BufferedReader reader;

  public void setResponseReader(InputStreamReader reader) {
    this.reader = new BufferedReader(reader);
  }

  public void install() throws Exception {
    String name = ask("Name");
    String email = ask("E-mail");
    String productKey = ask("Product key");
    String licence = LicenseManager.send("activate", "product", "13", "name", name, "email", email,
        "key", productKey, "node", LicenseManager.LIC_GETNODEID());
    Files.createDirectories(LicenseManager.LICENSE_FILE.getParent());
    // Files.writeString replaces any licence file already there.
    Files.writeString(LicenseManager.LICENSE_FILE, licence);
    System.out.println("The licence is installed in " + LicenseManager.LICENSE_FILE);
  }

  private String ask(String question) throws IOException {
    System.out.print(question + ": ");
    System.out.flush();
    String answer = reader.readLine();
    // End of input counts as no answer, so install stops before anything is sent, whichever of the
    // three prompts it happens at.
    if (answer == null)
      throw new IOException("No answer for " + question + ".");
    return answer.trim();
  }
}
