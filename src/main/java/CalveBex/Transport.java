/*
 * Byte transport contract: reads and writes array ranges, with error, flush, blocking and close
 * controls.
 */
package CalveBex;

interface Transport
{
    int read(byte[] bytes, int start, int length) throws StreamException;
    void write(byte[] bytes, int start, int length, int priority, int mode) throws StreamException;
    void writeAll(byte[] bytes);
    void setError(StreamException error);
    void flush();
    void setBlocking(boolean value);
    void close();
}
