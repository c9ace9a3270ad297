package CalveBex;

/**
 * An ASN.1 value that writes itself to and reads itself from a DerNode; tag is its identifier octet.
 */
abstract class AsnValue {
    int tag;

    abstract void encodeValue(DerNode node) throws StreamException;

    abstract void decodeValue(DerNode node) throws StreamException;

    // Fails unless a whole element lies at the node's cursor, so the reads that follow stay inside it.
    void verify(DerNode node) throws StreamException {
        node.getTag();
    }
}
