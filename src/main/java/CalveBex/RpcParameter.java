package CalveBex;

/**
 * One parameter of an RPC request.
 */
public class RpcParameter
{
    public String name;
    public byte status;
    public TypeInfo typeInfo;
    public Object value;
}
