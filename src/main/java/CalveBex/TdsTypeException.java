package CalveBex;

/**
 * A coded failure of a TDS value reader: code 1 for not supported, 20 for failure.
 */
public class TdsTypeException extends TdsException
{
    public TdsTypeException(int code, String message)
    {
        super(code, message);
    }
}
