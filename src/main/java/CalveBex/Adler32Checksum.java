package CalveBex;

/**
 * Adler32 Checksum on octet stream. 
 * 
 */
public class Adler32Checksum implements ChecksumAlgorithm
{
    // largest prime number less than 65536.

    int modulus = 65521;

    /**
     * Adler-32 starts with A = 1 and B = 0, so empty input gives the value 1.
     */
    int sumA = 1;

    int sumB = 0;

    public void update(byte b[], int off, int len)
    {
        // Reducing after every byte keeps both sums below 65521, so int never overflows.
        for (int i = off; i < off + len; i++)
        {
            // a = 1 + D1 + D2 + ... + Dn (mod 65521) 
            sumA = (sumA + (b[i]& 0xFF)) % modulus;
            // b = (1 + D1) + (1 + D1 + D2) + ... + (1 + D1 + D2 + ... + Dn) (mod 65521) 
            sumB = (sumB + sumA) % modulus;
        }
    }
    
    public long getValue()
    {
        // The value is B * 65536 + A; for example, A = 5 and B = 7 give 458757.
        return (((long) sumB) << 16) + sumA;
    }

    public byte[] getChecksumBytes()
    {
        long value = getValue();
        byte[] result = new byte[4];
        for (int i = 0; i < 4; i++)
        {
            // Big-endian, so i = 0 takes bits 24 to 31.
            result[i] = (byte) ((value >> (24 - i * 8)) & 0xFF);
        }
        return result;
    }
}
