/*
 * Declares a public driver type whose behaviour is inherited entirely from DriverBase.
 */
package CalveBex;

public class LdapDriverStub extends DriverBase {
}
