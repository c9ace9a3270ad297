/*
 * Builds an RSA private key from raw key material, reading each present component as an unsigned
 * big-endian integer, and then stores the passphrase.
 */
package CalveBex;

import java.math.BigInteger;

class RsaPrivateKey extends RsaKey {
    public RsaPrivateKey(KeyMaterial key, String passphrase) {
        try {
            // Null or empty components are skipped and keep whatever value the base class holds;
            // signum 1 stops a leading high bit from making the number negative.
            if (key.modulus != null && key.modulus.length > 0) {
                this.modulus = new BigInteger(1, key.modulus);
            }
            if (key.publicExponent != null && key.publicExponent.length > 0) {
                this.publicExponent = new BigInteger(1, key.publicExponent);
            }
            if (key.privateExponent != null && key.privateExponent.length > 0) {
                this.privateExponent = new BigInteger(1, key.privateExponent);
            }
            if (key.prime != null && key.prime.length > 0) {
                this.prime = new BigInteger(1, key.prime);
            }
            if (key.coefficient != null && key.coefficient.length > 0) {
                this.coefficient = new BigInteger(1, key.coefficient);
            }
        } catch (Exception e) {
            // Any exception while converting the components becomes LdapException 280 with a fixed
            // message.
            throw new LdapException(280, "Error decoding key: password was incorrect.");
        }
        setPassphrase(passphrase);
    }
}
