package CalveBex;

import java.io.IOException;
import java.net.Socket;

/**
 * The Transport of one daemon client over its socket. A failed write is kept and surfaces at the
 * next read or write, which ends the session.
 */
class SocketTransport implements Transport
{
    private final Socket socket;
    private StreamException error;
    private boolean blocking = true;

    SocketTransport(Socket socket)
    {
        this.socket = socket;
    }

    private StreamException failure(IOException e)
    {
        return new StreamException(1, StreamException.describe(e));
    }

    // the number of bytes read, 0 when not blocking and none are waiting, -1 at the end
    public int read(byte bytes[], int start, int length) throws StreamException
    {
        if(error != null)
            throw error;
        try
        {
            return blocking || socket.getInputStream().available() > 0 ? socket.getInputStream().read(bytes, start, length) : 0;
        }
        catch(IOException e)
        {
            throw failure(e);
        }
    }

    // priority and mode do not apply to a socket
    public void write(byte bytes[], int start, int length, int priority, int mode) throws StreamException
    {
        if(error != null)
            throw error;
        try
        {
            socket.getOutputStream().write(bytes, start, length);
        }
        catch(IOException e)
        {
            throw failure(e);
        }
    }

    public void writeAll(byte bytes[])
    {
        try
        {
            write(bytes, 0, bytes.length, 0, 0);
        }
        catch(StreamException e)
        {
            setError(e);
        }
    }

    public void setError(StreamException error)
    {
        this.error = error;
    }

    public void flush()
    {
        try
        {
            socket.getOutputStream().flush();
        }
        catch(IOException e)
        {
            setError(failure(e));
        }
    }

    public void setBlocking(boolean value)
    {
        blocking = value;
    }

    public void close()
    {
        try
        {
            socket.close();
        }
        catch(IOException e)
        {
            // already closed
        }
    }
}
