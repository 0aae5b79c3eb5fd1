/*
 * Adapts a RandomAccessFile to SeekableInputStream and keeps the read position in a field instead
 * of asking the file for it each time. Reads, seek and skip update that field together with the
 * file pointer, and mark and reset record a position and return to it through seek.
 */
package app.binary;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class RandomAccessFileInput extends SeekableInputStream
{
    private final RandomAccessFile file;
    private final long length;
    private long markPosition;
    private long position;

    public RandomAccessFileInput(final File file) throws IOException
    {
        this(file, 0);
    }

    public RandomAccessFileInput(final File file, final long position) throws IOException
    {
        this(new RandomAccessFile(file, "r"), position);
    }

    public RandomAccessFileInput(final RandomAccessFile randomAccessFile) throws IOException
    {
        this.markPosition = 0L;
        this.position = 0L;
        this.file = randomAccessFile;
        // The length is read once here, and getLength keeps returning this value.
        this.length = randomAccessFile.length();
    }

    public RandomAccessFileInput(final RandomAccessFile file, final long position) throws IOException
    {
        this(file);
        // The starting position also serves as the mark, so reset returns here.
        this.markPosition = position;
        this.seek(position);
    }

    public RandomAccessFileInput(final String path) throws IOException
    {
        this(new File(path), 0L);
    }

    @Override
    public int available() throws IOException
    {
        // Uses the cached length unless it was zero, in which case the file is asked again; the
        // bytes left are passed to the superclass's available(long).
        return this.available(((this.length > 0L) ? this.length : this.file.length()) - this.position);
    }

    @Override
    public void close() throws IOException
    {
        try
        {
            this.file.close();
        } catch (IOException e)
        {
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public long getLength() throws IOException
    {
        return this.length;
    }

    @Override
    public long getPosition() throws IOException
    {
        return this.position;
    }

    @Override
    public void mark(final int readlimit)
    {
        // readlimit is ignored, and the mark stays valid however far the stream is read.
        this.markPosition = this.position;
    }

    @Override
    public int read() throws IOException
    {
        final int result = this.file.read();
        // The position stays when read returns -1 at end of file.
        if (result >= 0)
        {
            ++this.position;
        }
        return result;
    }

    @Override
    public int read(final byte[] buffer, final int offset, final int length) throws IOException
    {
        final int result = this.file.read(buffer, offset, length);
        // A -1 result at end of file leaves the tracked position where it is.
        if (result > 0)
        {
            this.position += result;
        }
        return result;
    }

    @Override
    public void reset() throws IOException
    {
        this.seek(this.markPosition);
    }

    @Override
    public void seek(final long position) throws IOException
    {
        // The file call is skipped when the tracked position already matches, which depends on
        // every other move keeping this field in step with the file pointer.
        if (this.position != position)
        {
            this.file.seek(position);
            this.position = position;
        }
    }

    @Override
    public long skip(final long count) throws IOException
    {
        this.position += count;
        try
        {
            // RandomAccessFile allows seeking past the end, so count is returned even when fewer
            // bytes remain.
            this.file.seek(this.position);
            return count;
        } catch (IOException e)
        {
            // On failure the tracked position is rolled back and the file pointer is set to it
            // again before the exception is rethrown.
            this.position -= count;
            this.file.seek(this.position);
            throw e;
        }
    }
}
