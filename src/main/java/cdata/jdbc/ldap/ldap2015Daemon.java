/*
 * Before the daemon starts, checks the runtime key with no key string. A positive status in
 * keyStatus marks the daemon licensed; otherwise checkLicense is called with the license type
 * derived from the machine key. super.start runs in both cases unless an exception propagates
 * first.
 */
package cdata.jdbc.ldap;

import CalveBex.Daemon;
import CalveBex.LicenseInfo;
import CalveBex.LicenseManager;

public class ldap2015Daemon extends Daemon {
  @Override
  public void start(String arguments) throws Exception {
    int[] keyStatus = new int[1];
    LicenseManager.checkRuntimeKey(13, getClass(), (String) null, keyStatus);
    String licenseType = LicenseInfo.LIC_TYPE_OF_LICENSE(LicenseManager.GetMachineKey());
    if (keyStatus[0] > 0) {
      this.licensed = true;
    } else {
      checkLicense(licenseType, "Northwind JDBC Driver For LDAP 2015");
    } 
    super.start(arguments);
  }
}
