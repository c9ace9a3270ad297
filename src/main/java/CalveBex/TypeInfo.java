package CalveBex;

/**
 * TYPE_INFO: TDS type code, length, precision, scale and collation.
 */
public class TypeInfo
{
    public byte type;
    public int length;
    public short precision;
    public short scale;
    public Collation collation;
}
