package CalveBex;

/**
 * An SQL batch request.
 */
public class SqlBatch
{
    public RequestHeaders headers;
    public String text;
}
