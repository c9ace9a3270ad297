/*
 * Command-line entry point that parses the arguments with CommandLineRunner and takes one action.
 * It prints a node id, prints a version banner, runs an interactive license installer that reads
 * standard input, or otherwise runs ldap2015Daemon through CommandLineRunner. The options are
 * tested in that order, so the first one that matches wins. Any exception prints its message and
 * exits with status -1.
 */
package cdata.jdbc.ldap;

import CalveBex.CommandLine;
import CalveBex.CommandLineRunner;
import CalveBex.LicenseManager;

import java.io.InputStreamReader;

public class LDAPDriverMain {
  
  public static void main(String[] args) {
    try {
      CommandLine commandLine = CommandLineRunner.parse(args);
      if (commandLine.hasOption(CommandLineRunner.NODE_ID_OPTION)) {
        System.out.println(LicenseManager.LIC_GETNODEID());
      } else if (commandLine.hasOption(CommandLineRunner.VERSION_OPTION)) {
        System.out.println("\r\nNorthwind JDBC Driver for LDAP 2015 (Build: 15.0.5816.0)\r\nCopyright (c) 2015 Northwind Corp. - All rights reserved.");
      } else if (commandLine.hasOption(CommandLineRunner.INSTALL_LICENSE_OPTION)) {
        ldap2015LicenseInstaller installer = new ldap2015LicenseInstaller();
        // The installer reads its responses from standard input, so install needs an interactive
        // console or piped input.
        installer.setResponseReader(new InputStreamReader(System.in));
        installer.install();
      } else {
        CommandLineRunner.run(new ldap2015Daemon(), commandLine, "Northwind JDBC Driver For LDAP 2015");
      } 
    } catch (Exception e) {
      System.out.println("Error: " + e.getMessage());
      System.exit(-1);
    } 
  }
}
