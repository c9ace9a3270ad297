/*
 * Builds the message texts for TDS token codec errors. Each method puts its arguments into one
 * fixed sentence, and byte codes print as two upper-case hex digits, so a type byte of 10 reads
 * "0x0A".
 */
package CalveBex;

/**
 * The error texts of the TDS token codec.
 */
public class ErrorMessages
{
    public static String unsupportedType(String typeName)
    {
        return "The TDS type " + typeName + " is not supported.";
    }

    /**
     * Formatter prints a negative byte as its unsigned value, so (byte) -25 reads 0xE7.
     */
    public static String unknownType(byte type)
    {
        return String.format("Unknown TDS type 0x%02X.", type);
    }

    public static String unsupportedBefore(String what, String version)
    {
        return "Cannot " + what + " for TDS version " + version + ".";
    }

    public static String unknownOption(byte option)
    {
        return String.format("Unknown PRELOGIN option 0x%02X.", option);
    }

    public static String unknownRequest(short requestType)
    {
        return "Unknown transaction manager request " + requestType + ".";
    }

    public static String invalidScale(String typeNames)
    {
        return "Invalid scale for " + typeNames + ".";
    }
}
