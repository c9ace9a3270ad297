/*
 * Decodes a DER-encoded string value into the value field, choosing how to decode by the low four
 * bits of the node's tag. Encoding emits only a header built from the tag that the constructor
 * sets. Tags it does not handle leave value as it was, which is an empty string on a fresh object.
 */
package CalveBex;

class AsnStringAttribute extends AsnValue {
    String value = "";

    public AsnStringAttribute() {
        tag = 160;
    }

    @Override
    public void encodeValue(DerNode node) throws StreamException {
        DerNode header = new DerNode();
        header.setTag(tag);
        node.setHeader(header.getTagClass(), header.getTagNumber(), header.getForm(), header.getContent());
    }

    @Override
    public void decodeValue(DerNode node) throws StreamException {
        // Only the low four bits count, so tags 161 and 1 both take case 1.
        switch (node.getTag() & 15) {
            case 0:
                DerNode child = node.openChild();
                verify(child);
                // User principal name: the value ends at the first zero byte
                if (child.readOid().equals("1.3.6.1.4.1.311.20.2.3")) {
                    child.openChild();
                    byte[] data = child.readBytes();
                    // The scan stops at the first zero byte, or keeps the whole array if there is
                    // none; for example, bytes a, b, 0, c give i = 2 and the value "ab".
                    int i = 0;
                    while (i < data.length && data[i] != 0) {
                        i++;
                    }
                    this.value = StringDecoder.decodeRange(data, 0, i);
                }
                // The child is closed whether or not the identifier matched; a different
                // identifier leaves value unchanged.
                child.closeChild();
                return;
            case 1:
                this.value = StringDecoder.decodeAll(node.readBytes());
                return;
            case 2:
                this.value = StringDecoder.decodeAll(node.readBytes());
                return;
            case 6:
                this.value = StringDecoder.decodeAll(node.readBytes());
                return;
            case 7:
                // Unlike cases 1, 2 and 6, case 7 reads text straight from the node instead of
                // decoding raw bytes.
                this.value = node.readString();
                return;
            default:
                return;
        }
    }
}
