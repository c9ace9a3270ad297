package CalveBex;

import java.math.BigInteger;

/**
 * The components of an RSA key and the passphrase it was read with.
 */
class RsaKey {
    BigInteger modulus;
    BigInteger publicExponent;
    BigInteger privateExponent;
    BigInteger prime;
    BigInteger coefficient;
    String passphrase;

    void setPassphrase(String passphrase) {
        this.passphrase = passphrase;
    }
}
