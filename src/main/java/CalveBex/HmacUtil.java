/*
 * Computes a keyed hash over 64-byte blocks: the digest of the outer-padded key followed by the
 * digest of the inner-padded key and the text. normalizeKey must run first, because hmac reads 64
 * key bytes and fails on a shorter array.
 */
package CalveBex;

import java.security.MessageDigest;

class HmacUtil {
    private static final int OPAD_BYTE = 92;
    private static final int IPAD_BYTE = 54;
    private static final int BLOCK_SIZE = 64;

    static byte[] hmac(MessageDigest hash, byte[] key, byte[] text) {
        byte[] ipad = new byte[BLOCK_SIZE];
        for (int i = 0; i < BLOCK_SIZE; i++) {
            ipad[i] = (byte) (key[i] ^ IPAD_BYTE);
        }
        byte[] opad = new byte[BLOCK_SIZE];
        for (int i = 0; i < BLOCK_SIZE; i++) {
            opad[i] = (byte) (key[i] ^ OPAD_BYTE);
        }
        byte[] inner = new byte[BLOCK_SIZE + text.length];
        System.arraycopy(ipad, 0, inner, 0, BLOCK_SIZE);
        System.arraycopy(text, 0, inner, BLOCK_SIZE, text.length);
        // digest finishes and resets the MessageDigest, so the same instance can then compute the
        // outer hash.
        byte[] hashInner = hash.digest(inner);
        byte[] outer = new byte[BLOCK_SIZE + hashInner.length];
        System.arraycopy(opad, 0, outer, 0, BLOCK_SIZE);
        System.arraycopy(hashInner, 0, outer, BLOCK_SIZE, hashInner.length);
        return hash.digest(outer);
    }

    /**
     * Keys of up to 64 bytes are zero-padded to 64, e.g. a 10-byte key is followed by 54 zeros.
     * Longer keys are replaced by their digest, padded the same way.
     */
    static byte[] normalizeKey(MessageDigest hash, byte[] key) throws StreamException {
        byte[] normalized;
        if (key.length > BLOCK_SIZE) {
            // The digest goes back through normalizeKey, so a digest of 64 bytes or fewer is
            // zero-padded in one more step.
            normalized = normalizeKey(hash, hash.digest(key));
        } else {
            normalized = new byte[BLOCK_SIZE];
            System.arraycopy(key, 0, normalized, 0, key.length);
        }
        return normalized;
    }
}
