package CalveBex;

/**
 * An RPC request: the procedure by id or name, and its parameters.
 */
public class RpcRequest
{
    public RequestHeaders headers;
    public short procId;
    public String procName;
    public short optionFlags;
    public RpcParameter parameters[];
}
