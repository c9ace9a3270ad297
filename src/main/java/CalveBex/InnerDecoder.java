package CalveBex;

/**
 * Reads one DER value that may arrive in pieces: each decode adds bytes to input, and complete is
 * set once the whole value is there.
 */
class InnerDecoder extends DerValue {
    DerOutput input = new DerOutput();

    // input holds the bytes received so far; later decode calls add to them.
    @Override
    void setInput(DerOutput input) {
        this.input = input;
        complete = false;
    }

    // Returns the offset of the first byte past the value, or data.length while it is incomplete.
    @Override
    int decode(byte[] data, int offset) throws ParseException {
        int held = input.size();
        input.write(data, offset, data.length - offset);
        super.decode(input.toByteArray(), 0);
        complete = valid;
        return complete ? offset + valueOffset + valueLength - held : data.length;
    }
}
