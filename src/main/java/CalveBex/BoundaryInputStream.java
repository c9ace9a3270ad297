package CalveBex;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the source up to each delimiter: read returns -2 at a delimiter and steps past it, and -1
 * at end of stream. setDelimiter is called before the next part.
 */
class BoundaryInputStream extends InputStream {

	private InputStream source;
	private boolean hasMore = true;
	private byte[] delimiter;

	private int bufferSize = 20000;
	private int totalRead = 0;
	private int readPos = 0;
	/**
	 * A value beyond validEnd means no delimiter lies in the buffered data.
	 */
	private int delimiterPos = bufferSize + 1;
	private int safeLimit = 0;
	private int validEnd = 0;
	private byte[] buffer = new byte[bufferSize];
	IOException error = null;
	private boolean foundBoundary = false;
	private boolean strictBoundary = false; // only accept a delimiter followed by '-' or whitespace.

	BoundaryInputStream(InputStream source, byte[] delimiter) {
		this.source = source;
		this.delimiter = delimiter;
	}

	private void findDelimiter() {
		// safeLimit is the last position where a whole delimiter can still start in buffered data,
		// e.g. validEnd 100 with a 10-byte delimiter gives 91. Reading past it could split a
		// delimiter across two fills.
		safeLimit = validEnd - delimiter.length + 1;
		int pos = readPos;

		int foundDelim;
		while (true) {
			foundDelim = ByteArrayBuilder.indexOf(buffer, delimiter, pos, validEnd);
			// In strict mode a match counts only when followed by '-' or whitespace; otherwise the
			// search resumes after it. A match ending at the end of the buffered data is taken
			// without that check.
			if ( strictBoundary==false || foundDelim == -1 || validEnd <= foundDelim+delimiter.length ) break;
			byte nc = buffer[foundDelim+delimiter.length];
			if ( nc == '-' || nc == '\r' || nc == '\n' || nc == ' ' || nc == '\t' ) break;
			pos = foundDelim+delimiter.length;
		}
		// validEnd+1 is never reached by readPos, so no boundary fires.
		delimiterPos = foundDelim != -1 ? foundDelim : validEnd+1;
	}

	public void setStrictBoundary(boolean strictBoundary) {
		this.strictBoundary = strictBoundary;
	}

	void setDelimiter(byte[] delimiter) {
		foundBoundary = false;
		this.delimiter = delimiter;
		// Refill first when less than one delimiter's length is buffered.
		if (readPos + delimiter.length > validEnd) {
			fill();
		}
		findDelimiter();
	}

	private void fill() {
		int leftover = validEnd - readPos;
		// Unread bytes move to the front; safeLimit shifts by the same amount so it stays aligned.
		System.arraycopy(buffer, readPos, buffer, 0, leftover);
		safeLimit -= readPos;
		readPos = 0;
		try {
			int nread = source.read(buffer, leftover, bufferSize
					- leftover);
			// Once the source ends, reads serve the remaining buffered bytes without looking for
			// delimiters.
			hasMore = nread!=-1;
			if (nread==-1) {
				nread = 0;
			}
			validEnd = leftover+nread;
			totalRead += nread;
		} catch (IOException e) {
			// The failure is kept and thrown by the next read.
			error = e;
		}
	}

	private void growBuffer(int newBufferSize) {
		int leftover = validEnd - readPos;
		byte[] oldBuffer = buffer;

		bufferSize = newBufferSize;
		buffer = new byte[newBufferSize];
		System.arraycopy(oldBuffer, readPos, buffer, 0, leftover);
		readPos = 0;
		try {
			int nread = source.read(buffer, leftover, bufferSize
					- leftover);
			hasMore = nread!=-1;
			if (nread==-1) {
				nread = 0;
			}
			validEnd = leftover+nread;
			totalRead += nread;
		} catch (IOException e) {
			error = e;
		}
	}

	@Override
	public int read() throws IOException {
		if (error != null) {
			throw error;
		}
		if (!hasMore) {
			if (readPos < validEnd) {
				return buffer[readPos++] & 0xFF;
			} else {
				return -1; // end of stream
			}
		} else {
			if (readPos == delimiterPos) {
				// probably
				// hit end
				// -- user
				// should call
				// setDelimiter
				// for next item
				readPos += delimiter.length;
				findDelimiter();
				foundBoundary = true;
				return -2;
			} else if (readPos >= safeLimit) {
				fill();
				findDelimiter();
				return read();
			} else {
				return buffer[readPos++] & 0xFF;
			}
		}
	}

	@Override
	public int read(byte[] outbuf, int off, int len) throws IOException {
		if (error != null) {
			throw error;
		}
		if (!hasMore) {
			int copyLen = len < (validEnd - readPos) ? len
					: (validEnd - readPos);
			if (copyLen == 0) {
				return -1;
			}
			System.arraycopy(buffer, readPos, outbuf, off, copyLen);
			readPos += copyLen;
			return copyLen;
		} else {
			if (readPos == delimiterPos) {
				// probably
				// hit end
				// -- user
				// should call
				// setDelimiter
				// for next item
				readPos += delimiter.length;
				findDelimiter();
				foundBoundary = true;
				return -2;
			} else if (readPos + len >= delimiterPos && delimiterPos < validEnd) { // there is a delimiter at least inside the buffer
				// read up to the delimiter
				int rl = delimiterPos-readPos;
				System.arraycopy(buffer, readPos, outbuf, off, rl);
				readPos = delimiterPos;
				return rl;
			} else if (readPos + len + delimiter.length > validEnd) {
				// The buffer is enlarged when the request plus one delimiter does not fit in
				// buffered data.
				growBuffer(len + delimiter.length);
				findDelimiter();
				return read(outbuf, off, len);
			} else if (readPos + len > safeLimit) { // we are within delimiter length of the end of the validEnd data, so read more data
				fill();
				findDelimiter();
				return read(outbuf, off, len);
			} else { // copy into outbuf
				System.arraycopy(buffer, readPos, outbuf, off, len);
				readPos += len;
				return len;
			}
		}
	}

	String digest(Digester d) throws ParseException {
		byte[] buf = new byte[20000];
		ByteArrayBuilder b = new ByteArrayBuilder();
		try {
			int n;
			// Ends at the next delimiter (-2) as well as at end of stream.
			while ((n = read(buf)) >= 0) {
				b.append(buf, 0, n);
			}
			return d.digest(b.toByteArray());
		} catch (IOException e) {
			throw new ParseException(e);
		}
	}

	byte[] readAll() throws ParseException {
		byte[] buf = new byte[20000];
		ByteArrayBuilder b = new ByteArrayBuilder();
		try {
			int n;
			while ((n = read(buf)) >= 0) {

				b.append(buf, 0, n);
			}
			return b.toByteArray();
		} catch (IOException e) {
			throw new ParseException(e);
		}
	}

	/**
	 * Get the read position in bytes
	 * 
	 * @return Read position in bytes
	 */
	long getPosition() {
		// Bytes taken from the source minus those still unread in the buffer.
		return totalRead - (validEnd - readPos);
	}

	/**
	 * Get the total number of bytes that have been read.
	 * 
	 * This will be the read position, plus the number of bytes still waiting
	 * in the buffer
	 * 
	 * @return Total number of bytes that have been read
	 */
	long getTotalRead() {
		return totalRead;
	}

	boolean hitBoundary() throws ParseException
	{
		byte[] buf = new byte[20000];
		int n;
		try {
			while ((n = read(buf)) >= 0)
				;
		} catch (IOException e) {
			throw new ParseException(305,
					"Could not read file.");
		}
		// True only when draining stopped at a delimiter rather than at end of stream.
		return n == -2;
	}

	@Override
	public void close() throws IOException {
		source.close();
	}

}
