package CalveBex;

/**
 * The raw big-endian components of an RSA key as read from a key file; any may be null.
 */
class KeyMaterial {
    byte[] modulus;
    byte[] publicExponent;
    byte[] privateExponent;
    byte[] prime;
    byte[] coefficient;
}
