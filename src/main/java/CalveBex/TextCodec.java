package CalveBex;

import java.util.Base64;

/**
 * Base64 (mode 1) between the decoded and the encoded form it holds; with line breaks the encoded
 * text is cut into MIME lines.
 */
class TextCodec {
    int mode;
    private boolean lineBreaks = true;
    private byte[] encoded;
    private byte[] decoded;

    // The owner and lock are the caller's; converting needs neither.
    TextCodec(Object owner, Object lock) {
    }

    void setLineBreaks(boolean lineBreaks) {
        this.lineBreaks = lineBreaks;
    }

    void setEncodedInput(byte[] data) {
        encoded = data;
    }

    void setDecodedInput(byte[] data) {
        decoded = data;
    }

    void decode() {
        checkMode();
        decoded = Base64.getMimeDecoder().decode(encoded);
    }

    void encode() {
        checkMode();
        encoded = (lineBreaks ? Base64.getMimeEncoder() : Base64.getEncoder()).encode(decoded);
    }

    byte[] getDecoded() {
        return decoded;
    }

    byte[] getEncoded() {
        return encoded;
    }

    private void checkMode() {
        if (mode != 1) {
            throw new IllegalStateException("Mode " + mode + " is not supported.");
        }
    }
}
