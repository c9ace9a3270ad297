/*
 * Plain mutable holder of one login record's values, with no methods, so whatever code fills or
 * reads it decides what each field means.
 */
package CalveBex;

/**
 * A LOGIN7 record; the password is already unmasked.
 */
public class LoginRecord
{
    public int length;
    public long tdsVersion;
    public int packetSize;
    public int clientVersion;
    public int clientProcessId;
    public int connectionId;
    public byte optionFlags1;
    public byte optionFlags2;
    public byte typeFlags;
    public byte optionFlags3;
    public byte clientTimeZone;
    public byte clientLcid[] = new byte[4];
    public String hostName;
    public String userName;
    public String password;
    public String appName;
    public String serverName;
    public String clientInterface;
    public String language;
    public String database;
    public byte clientId[] = new byte[6];
    /**
     * Unlike clientLcid and clientId, this array starts null, and sspiLength is a separate field
     * that is not derived from it.
     */
    public byte sspi[];
    public String attachDbFile;
    public String changePassword;
    public int sspiLength;
}
