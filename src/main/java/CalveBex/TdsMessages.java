package CalveBex;

/**
 * The error texts of the TDS value readers.
 */
public class TdsMessages
{
    public static String notSupported(String typeName)
    {
        return ErrorMessages.unsupportedType(typeName);
    }

    public static String badLength(int length, String typeName)
    {
        return "Bad length " + length + " for " + typeName + ".";
    }
}
