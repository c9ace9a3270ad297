package CalveBex;

/**
 * A checksum over byte ranges.
 */
public interface ChecksumAlgorithm {
    void update(byte[] b, int off, int len);

    long getValue();

    byte[] getChecksumBytes();
}
