package CalveBex;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Opens the local file a download is written to.
 */
class FileOpener {
    // The file is created or cut to the download's size; writes then fill it from the start.
    static RandomAccessFile open(String path, long byteCount) throws IOException {
        RandomAccessFile file = new RandomAccessFile(path, "rw");
        file.setLength(byteCount);
        return file;
    }
}
