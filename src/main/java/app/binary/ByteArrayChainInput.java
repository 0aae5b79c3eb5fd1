/*
 * Presents an array of ByteArray slices as one continuous stream that can be read, sought and
 * decoded with the big-endian DataInput methods. Three positions are kept in step: the index of
 * the current slice, the absolute index into that slice's backing array, and the logical offset
 * from the start of the whole chain. The primitive readers check available() first and then build
 * their values from single-byte read() calls, so they need no slice-boundary handling of their
 * own.
 */
package app.binary;

import com.quanoria.io.ByteArray;

import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class ByteArrayChainInput extends SeekableInputStream implements DataInput
{
    private final ByteArray[] chainedByteArray;
    private final int length;
    private int currentChunkOffset;
    /**
     * This is an absolute index into chainedByteArray[currentChunkOffset].array, not an index
     * relative to the start of the slice.
     */
    private int currentOffset;
    /**
     * Logical position across all slices; available() and getPosition() are derived from it.
     */
    private int offset;

    public ByteArrayChainInput(final ByteArray[] chainedByteArray)
    {
        this.currentChunkOffset = 0;
        this.currentOffset = 0;
        this.offset = 0;

        this.chainedByteArray = chainedByteArray;
        this.length = this.sumLength(this.chainedByteArray);
        this.currentChunkOffset = 0;
        // At least one slice is needed, because the first slice's offset is read here.
        this.currentOffset = this.chainedByteArray[this.currentChunkOffset].offset;
        this.offset = 0;
    }

    private final int sumLength(final ByteArray[] chainedByteArray)
    {
        int totalLength = 0;
        for (final ByteArray array : chainedByteArray)
            totalLength += array.length;
        return totalLength;
    }


    public int available() throws IOException
    {
        return Math.max(0, this.length - this.offset);
    }

    public long getLength() throws IOException
    {
        return this.length;
    }

    public long getPosition() throws IOException
    {
        return this.offset;
    }

    @Override
    public int read() throws IOException
    {
        if (this.available() == 0)
            return -1;

        ByteArray chunk = this.chainedByteArray[this.currentChunkOffset];
        final int chunkOffset = this.currentOffset - chunk.offset;
        // A position left at the end of a slice, as read(byte[], int, int) or seek can leave it,
        // moves to the start of the next slice only when the next byte is actually read.
        if (chunkOffset == chunk.length)
        {
            chunk = this.chainedByteArray[++this.currentChunkOffset];
            this.currentOffset = chunk.offset;
        }
        ++this.offset;
        // The mask maps the signed byte to 0 to 255, which keeps -1 free to mean end of stream.
        return chunk.array[this.currentOffset++] & 0xFF;
    }

    @Override
    public int read(final byte[] b, final int off, final int len) throws IOException
    {
        if (this.available() == 0)
            return -1;

        // Copies slice by slice and stops early when the last slice is used up, in which case
        // fewer than len bytes are returned.
        int read = 0;
        int offset = off;
        int length = len;
        while (length > 0)
        {
            final ByteArray chunk = this.chainedByteArray[this.currentChunkOffset];

            final int chunkOffset = this.currentOffset - chunk.offset;
            final int chunkReadable = chunk.length - chunkOffset;
            // When the rest of the request fits, the position may land exactly at the end of the
            // slice; read() moves on from there later.
            if (chunkReadable >= length)
            {
                System.arraycopy(chunk.array, this.currentOffset, b, offset, length);
                this.currentOffset += length;
                read += length;
                length = 0;
            } else
            {
                System.arraycopy(chunk.array, this.currentOffset, b, offset, chunkReadable);
                read += chunkReadable;
                length -= chunkReadable;
                offset += chunkReadable;

                // Once every slice has been copied, currentChunkOffset is one past the last slice;
                // available() is then zero, so later reads return -1 before they use that index.
                if (++this.currentChunkOffset == this.chainedByteArray.length)
                    break;

                this.currentOffset = this.chainedByteArray[this.currentChunkOffset].offset;
            }
        }
        this.offset += read;
        return read;
    }

    @Override
    public boolean readBoolean() throws EOFException, IOException
    {
        if (this.available() <= 0)
            throw new EOFException("Data is not available");
        return this.read() != 0;

    }

    @Override
    public byte readByte() throws EOFException, IOException
    {
        if (this.available() <= 0)
            throw new EOFException("Data is not available");
        return (byte) this.read();
    }

    @Override
    public char readChar() throws EOFException, IOException
    {
        // Two bytes are needed, so a single remaining byte is already too few.
        if (this.available() <= 1)
            throw new EOFException("Data is not available");
        final int ch1 = this.read() & 0xFF;
        final int ch2 = this.read() & 0xFF;
        if (((ch1 | ch2) < 0))
            throw new EOFException("Unknown char");
        // Big-endian: the first byte is the high half.
        return (char) ((ch1 << 8) + (ch2 << 0));
    }

    @Override
    public double readDouble() throws EOFException, IOException
    {
        return Double.longBitsToDouble(this.readLong());
    }

    @Override
    public float readFloat() throws EOFException, IOException
    {
        return Float.intBitsToFloat(this.readInt());
    }

    @Override
    public void readFully(final byte[] b) throws EOFException, IOException
    {
        this.readFully(b, 0, b.length);
    }

    @Override
    public void readFully(final byte[] b, final int off, final int len) throws EOFException, IOException
    {
        // Raises an EOF error when fewer than len bytes remain, so b is never only partly filled.
        if (this.available() < len)
            throw new EOFException("Data is not available");
        this.read(b, off, len);
    }

    @Override
    public int readInt() throws EOFException, IOException
    {
        if (this.available() <= 3)
            throw new EOFException("Data is not available");
        final int h = this.read() & 0xFF;
        final int l = this.read() & 0xFF;
        final int h2 = this.read() & 0xFF;
        final int l2 = this.read() & 0xFF;
        // Big-endian: bytes 00 00 01 02 give (1 << 8) + 2 = 258.
        return (h << 24) + (l << 16) + (h2 << 8) + (l2 << 0);
    }

    @Override
    public String readLine() throws EOFException, IOException
    {
        throw new IOException("Method is not supported");
    }


    @Override
    public long readLong() throws EOFException, IOException
    {
        if (this.available() <= 7)
            throw new EOFException("Data is not available");
        final long hh = (long) (this.read() & 0xFF) << 56;
        final long hl = (long) (this.read() & 0xFF) << 48;
        final long lh = (long) (this.read() & 0xFF) << 40;
        final long ll = (long) (this.read() & 0xFF) << 32;
        final long lh2 = (long) (this.read() & 0xFF) << 24;
        final long h = (this.read() & 0xFF) << 16;
        final long l = (this.read() & 0xFF) << 8;
        final long l2 = (this.read() & 0xFF) << 0;
        return (hh + hl + lh + ll + lh2 + h + l + l2);
    }

    @Override
    public short readShort() throws EOFException, IOException
    {
        if (this.available() <= 1)
            throw new EOFException("Data is not available");
        final int h = this.read() & 0xFF;
        final int l = this.read() & 0xFF;
        return (short) ((h << 8) + (l << 0));
    }

    @Override
    public String readUTF() throws EOFException, IOException
    {
        // The length prefix is read as a signed short.
        final int length = this.readShort();
        final String utf = DataCodec.readUtf((InputStream) this, length);
        // The codec reads through this stream, which already moves currentOffset and the logical
        // offset forward.
        return utf;
    }

    @Override
    public int readUnsignedByte() throws EOFException, IOException
    {
        if (this.available() <= 0)
            throw new EOFException("Data is not available");
        final int ch = this.read() & 0xFF;
        return ch;
    }

    @Override
    public int readUnsignedShort() throws EOFException, IOException
    {
        if (this.available() <= 1)
            throw new EOFException("Data is not available");
        final int ch1 = this.read() & 0xFF;
        final int ch2 = this.read() & 0xFF;
        return (ch1 << 8) + (ch2 << 0);
    }

    @Override
    public void seek(final long pos) throws IOException
    {
        // checkSeekPosition comes from the superclass and uses the total chain length as its
        // bound.
        this.checkSeekPosition(pos, this.length);


        long totalLength = 0;
        for (int i = 0; i < this.chainedByteArray.length; ++i)
        {
            final ByteArray chunk = this.chainedByteArray[i];
            totalLength += chunk.length;
            // Picks the first slice whose cumulative end reaches pos, then measures back from that
            // slice's end. Example: slices of 4 and 6 bytes at array offsets 0 and 10; pos 7
            // reaches total 10 at slice 1 and gives currentOffset 10 + 6 - 3 = 13, three bytes
            // into that slice, while pos 4 stops at the end of slice 0.
            if (totalLength >= pos)
            {
                this.currentChunkOffset = i;
                this.currentOffset = (int) (chunk.offset + chunk.length - (totalLength - pos));
                this.offset = (int) pos;
                break;
            }
        }
    }

    @Override
    public long skip(long n) throws IOException
    {
        if (n < 0L)
            return 0;

        // Moves one byte at a time through read(), so slice changes follow the same path as
        // reading; a negative n skips nothing and returns 0.
        for (int i = 0; i < n; ++i)
        {
            if (this.available() == 0)
                return i - 1;
            this.read();
        }
        return n;
    }

    @Override
    public int skipBytes(final int n) throws EOFException, IOException
    {
        // Delegates to skip and narrows its result to int.
        return (int) this.skip(n);
    }
}
