/*
 * Accepts encoded output as byte ranges; a write may throw IOException.
 */
package CalveBex;

import java.io.IOException;

/**
 * Receives encoded output.
 */
interface DataSink {
    void write(byte[] data, int offset, int length) throws IOException;
}
