/*
 * Reads a numbered sequence of files as one stream. openFile closes the current file and opens the
 * next expanded name, and read and available call it whenever the current file reports nothing
 * available, so the sequence advances lazily while reading. The fileName field keeps the pattern
 * and fileIndex holds the next counter. When an open fails after a wildcard expansion, hasWildcard
 * is cleared and fileStream becomes null, which read reports as the end of the stream.
 */
package CalveBex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream over a sequence of files.  Each file is read
 * completely before the next one is opened.  Without a wildcard
 * the sequence is the lone filename given.  A run of question
 * marks in the filename is replaced by an ascending counter
 * starting at 0, left padded with zeros to the length of the run;
 * the sequence ends at the first such file that cannot be opened.
 */
class FileSequenceInputStream
    extends InputStream
{
    /**
     * The file currently being read; null once the sequence has ended.
     */
    private FileInputStream fileStream;
    /**
     * Holds the unexpanded pattern. openFile substitutes into its own parameter, so every call
     * expands the pattern afresh.
     */
    private String fileName = "";
    private boolean hasWildcard = false;
    /**
     * With a wildcard this ends equal to the number of files opened: if files 00 and 01 open and
     * 02 is missing, it is 2. Without a wildcard it stays 0.
     */
    private int fileIndex = 0;

    //------- Constructor ---------------------------------------
    
    public FileSequenceInputStream(String fileName) throws StreamException
    {
        this.fileName = fileName;
        openFile(fileName);
    }

    //------- Private/protected implementation ------------------------
    
    //--- Close the current file and open the next one of the sequence
    private void openFile(String fileName) throws StreamException
    {
        try
        {
            if (fileStream != null)
                fileStream.close();
        }
        catch (IOException e)
        {
            throw new StreamException(304, "Error closing file \"" + fileName + "\".");
        }
        
        // Example: the pattern log??.txt with fileIndex 7 finds a run of two at index 3, pads 7 to
        // 07 and opens log07.txt, leaving fileIndex at 8.
        if (fileName.indexOf('?') > 0)
        {
            hasWildcard = true;
            int wildcard = fileName.indexOf('?');
            int place = wildcard;
            int wildcardLen = 0;
            while ((place < fileName.length()) && (fileName.charAt(place) == '?'))
            {
                place++;
                wildcardLen++;
            }
            String index = "" + fileIndex;
            while (wildcardLen > index.length())
                index = "0" + index;
            fileName = fileName.substring(0, wildcard)
                     + index 
                     + fileName.substring(wildcard + wildcardLen);
            fileIndex++;
        }

        boolean fileExists = (new File(fileName)).exists();
        // fileIndex is still 0 here only when there is no wildcard, because an expansion has
        // already incremented it. So this existence check applies only to a plain filename.
        if ((fileIndex == 0) && (!fileExists))
            throw new StreamException(4, "File \"" + fileName + "\" does not exist.");

        try
        {
            fileStream = new FileInputStream(fileName);
        }
        catch (IOException e)
        {
            // A plain filename that cannot be opened is an error, while a failed wildcard name
            // ends the sequence. The decrement undoes the increment made for the name that failed.
            if (fileIndex <= 0)
                throw new StreamException(4, "Cannot open file \"" + fileName + "\" for reading.");
            else
            {
                fileStream = null;
                hasWildcard = false;
                fileIndex--;
            }
        }
    }

    //------- InputStream implementation ----------------------

    @Override
    public int read()
        throws IOException
    {
        // available() may already have moved to the next file. If that file also reports 0,
        // openFile runs again here and moves on once more.
        if (hasWildcard && (available() == 0))
            openFile(fileName);
        return fileStream == null ? -1 : fileStream.read();
    }

    @Override
    public int read(byte buf[])
        throws IOException
    {
        return read(buf, 0, buf.length);
    }

    @Override
    public int read(byte buf[], int start, int size)
        throws IOException
    {
        if (buf == null)
            throw new NullPointerException();
        if ((start < 0) || (start > buf.length)
                || (size < 0) || ((start + size) > buf.length)
                || ((start + size) < 0))
            throw new IndexOutOfBoundsException();
        if (size == 0)
            return 0;

        // The first byte is read on its own so that an exhausted stream returns -1 rather than 0.
        int c = read();
        if (c == -1)
            return -1;
        buf[start] = (byte)c;

        int i = 1;
        // An IOException after at least one stored byte ends the loop, and the count of bytes
        // already stored is returned.
        try
        {
            for (; i < size ; i++)
            {
                c = read();
                if (c == -1)
                    break;
                if (buf != null)
                    buf[start + i] = (byte)c;
            }
        }
        catch (IOException ee)
        {
        }
        // i counts the stored bytes: with size 10 and only 4 bytes left, this returns 4.
        return i;
    }

    @Override
    public long skip(long n)
        throws IOException
    {
        return fileStream.skip(n);
    }

    @Override
    public int available()
        throws IOException
    {
        // A current file that reports 0 available bytes is treated as finished, and the next file
        // of the sequence is opened.
        if (hasWildcard && (fileStream.available() == 0))
            openFile(fileName);
        return fileStream == null ? 0 : fileStream.available();
    }

    @Override
    public void close()
        throws IOException
    {
        if (fileStream != null)
            fileStream.close();
    }

    @Override
    public void mark(int readAheadLimit)
    {
        fileStream.mark(readAheadLimit);
    }

    @Override
    public void reset()
        throws IOException
    {
        fileStream.reset();
    }

    @Override
    public boolean markSupported()
    {
        return fileStream.markSupported();
    }

    public int getFileIndex()
    {
        return fileIndex;
    }
}
