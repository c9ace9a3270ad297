/*
 * Plain mutable holder of prelogin option values with no methods; connectionId, activityId and
 * nonce start as zero-filled arrays of fixed size.
 */
package CalveBex;

/**
 * The options of a PRELOGIN message.
 */
public class PreloginResponse
{
    public long version;
    public short subBuild;
    public byte encryption;
    public String instance;
    public long threadId;
    public byte mars;
    public byte connectionId[] = new byte[16];
    public byte activityId[] = new byte[20];
    public byte fedAuthRequired;
    public byte nonce[] = new byte[32];
}
