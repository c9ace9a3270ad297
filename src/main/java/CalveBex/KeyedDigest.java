/*
 * Signs data with HMAC over MD5 under the key fixed at construction, passing the key through
 * HmacUtil.normalizeKey first. Each call takes a new MD5 instance, so one object can sign many
 * challenges.
 */
package CalveBex;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * HMAC-MD5 under a fixed key, as CRAM-MD5 signs a challenge (RFC 2195).
 */
class KeyedDigest {
    private final byte[] key;

    KeyedDigest(byte[] key) {
        this.key = key;
    }

    byte[] compute(byte[] data) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            return HmacUtil.hmac(md5, HmacUtil.normalizeKey(md5, key), data);
        } catch (NoSuchAlgorithmException | StreamException e) {
            throw new IllegalStateException(e);
        }
    }
}
