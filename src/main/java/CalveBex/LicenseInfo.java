package CalveBex;

/** Reads what a licence key says about the licence. */
public class LicenseInfo {
    /** The licence type a key names: its first dash-separated group, "" for an empty key. */
    public static String LIC_TYPE_OF_LICENSE(String machineKey) {
        return machineKey.split("-", 2)[0];
    }
}
