/*
 * Passes input and decoding to an inner decoder and copies its complete flag; once complete,
 * decode returns the offset unchanged.
 */
package CalveBex;

class FilterDecoder extends DerValue {
    InnerDecoder inner = new InnerDecoder();

    @Override
    public void setInput(DerOutput derOutput) throws ParseException {
        this.inner.setInput(derOutput);
    }

    @Override
    public int decode(byte[] data, int offset) throws ParseException {
        if (!this.complete) {
            offset = this.inner.decode(data, offset);
            this.complete = this.inner.complete;
        }
        return offset;
    }
}
