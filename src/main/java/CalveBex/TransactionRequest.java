package CalveBex;

/**
 * A transaction-manager request (begin, commit, rollback, save and so on).
 */
public class TransactionRequest
{
    public RequestHeaders headers;
    public short requestType;
    public byte payload[];
    public byte isolationLevel;
    public byte transactionName[];
    public byte flags;
}
