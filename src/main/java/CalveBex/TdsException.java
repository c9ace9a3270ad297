package CalveBex;

/**
 * A coded failure of the TDS token codec: code 0 for writing, 1 for reading.
 */
public class TdsException extends Exception
{
    public int code;

    public TdsException(int code, String message)
    {
        super(message);
        this.code = code;
    }
}
