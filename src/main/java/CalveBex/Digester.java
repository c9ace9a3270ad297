package CalveBex;

import java.io.IOException;

/**
 * Computes the digest text of one part's bytes.
 */
interface Digester {
    String digest(byte[] data) throws IOException;
}
