package CalveBex;

/**
 * The ALL_HEADERS block that starts a request.
 */
public class RequestHeaders
{
    public int totalLength;
    public int headerLength;
    public int headerType;
    public long transactionDescriptor;
    public int outstandingRequests;
    public byte headerData[];
}
