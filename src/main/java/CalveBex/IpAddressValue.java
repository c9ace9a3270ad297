package CalveBex;

/**
 * The octets of an iPAddress name of a subject alternative name.
 */
class IpAddressValue extends DerValue {
}
