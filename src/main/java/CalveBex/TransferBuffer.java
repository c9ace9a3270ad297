package CalveBex;

/**
 * A buffer of a transfer; LdapRequest holds two and reads nothing from them.
 */
class TransferBuffer {
}
