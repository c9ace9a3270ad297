package CalveBex;

import java.util.ArrayDeque;

/**
 * The input bytes an encoder has still to read.
 */
class ByteQueue extends ArrayDeque<Byte> {
}
