/*
 * Reads bytes and big-endian primitives from a fixed window of a byte array, set at construction
 * as start and size. A single cursor, position, moves forward through that window. Each read
 * checks available(), which is end minus position, before it touches the buffer. Positions given
 * outward by getPosition, getRead and seek are relative to start. mark and reset save and restore
 * the cursor once, and read(long) returns a ByteArray view over the same buffer instead of copying
 * bytes.
 */
package com.quanoria.io;

import app.binary.DataCodec;
import app.binary.SeekableInputStream;

import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;

/**
 * Input stream reading from a byte array.
 */
public final class ByteArrayInputStream extends SeekableInputStream implements DataInput {

    // Fields

    private final byte[] buffer;
    /**
     * Absolute index of the first byte of the window.
     */
    private final int start;
    /**
     * Window length after clamping to the bytes left in the buffer.
     */
    private final int size;
    /**
     * Exclusive absolute bound; reads never go at or past it.
     */
    private final int end;
    /**
     * Absolute index into buffer, not relative to start.
     */
    private int position;
    /**
     * -1 means no mark is set.
     */
    private int markPosition = -1;

    // Constructors

    public ByteArrayInputStream(final ByteArray array) {
        this(array.array, array.offset, array.length);
    }

    public ByteArrayInputStream(final byte[] array) {
        this(array, 0, array.length);
    }

    public ByteArrayInputStream(final byte[] array, final int offset) {
        // array.length is passed as the length; the main constructor cuts it down to what remains
        // after offset.
        this(array, offset, array.length);
    }

    /**
     * Creates buffer reading input stream.
     *
     * @param buffer
     *          buffer to use as input
     * @param offset
     *          offset of data
     * @param length
     *          length of data
     */
    public ByteArrayInputStream(final byte[] buffer, final int offset, final int length) {
        this.buffer = buffer;
        this.start = offset;
        // For a 10-byte buffer, offset 3 and length 20, size becomes 7 and end becomes 10.
        this.size = Math.min(buffer.length - this.start, length);
        this.position = this.start;
        this.end = this.start + this.size;
    }

    // Accessors

    @Override
    public final int available() throws IOException {
        return this.end - this.position;
    }

    public final ByteArray getArray() {
        // Covers the whole window, whatever the current position.
        return new ByteArray(this.buffer, this.start, this.size);
    }

    @Override
    public long getLength() throws IOException {
        return this.size;
    }

    @Override
    public long getPosition() throws IOException {
        return this.position - this.start;
    }

    public final int getRead() {
        return this.position - this.start;
    }

    // Public instance methods

    /*
     * InputStream
     */

    @Override
    public void mark(int readlimit) {
        // The argument is ignored, since the whole buffer stays readable; the mark holds until
        // reset uses it.
        this.markPosition = this.position;
    }

    @Override
    public int read() throws IOException {
        // Masking returns 0 to 255, so a 0xFF byte reads as 255 and cannot be confused with the -1
        // end signal.
        return (available() == 0
                ? -1
                : (buffer[this.position++] & 0xFF));
    }

    /**
     * Reads as possible.
     */
    @Override
    public int read(byte[] buf, int off, int len) throws IOException {
        final int bytesToRead = available();
        int bytesRead;
        // -1 only when nothing is left. If bytes remain, fewer than len may be returned, and len 0
        // returns 0.
        if (bytesToRead == 0) {
            bytesRead = -1;
        } else {
            bytesRead = Math.min(bytesToRead, len);
            System.arraycopy(this.buffer, this.position, buf, off, bytesRead);
            this.position += bytesRead;
        }
        return bytesRead;
    }

    /**
     * Advances by up to length bytes through skip and returns a view starting at the old position.
     * The view is shorter when fewer bytes remain, and empty when length is not positive.
     */
    public ByteArray read(long length) throws IOException {
        final int offset = this.position;
        final long bytesRead = skip(length);
        return new ByteArray(this.buffer, offset, (int) bytesRead);
    }

    /*
     * DataInput
     */

    @Override
    public boolean readBoolean() throws EOFException, IOException {
        if (available() <= 0) {
            throw new EOFException("Data is not available");
        }
        return (this.buffer[this.position++] != 0);
    }

    @Override
    public byte readByte() throws EOFException, IOException {
        if (available() <= 0) {
            throw new EOFException("Data is not available");
        }
        return (this.buffer[this.position++]);
    }

    @Override
    public char readChar() throws EOFException, IOException {
        // At least two bytes are needed, so one remaining byte already throws.
        if (available() <= 1) {
            throw new EOFException("Data is not available");
        }
        final int byte1 = this.buffer[this.position++] & 0xFF;
        final int byte2 = this.buffer[this.position++] & 0xFF;
        if ((byte1 | byte2) < 0) {
            throw new EOFException("Unknown char");
        }
        // The first byte is the high one: 0x12 then 0x34 gives 0x1234.
        return (char)((byte1 << 8) + (byte2 << 0));
    }

    @Override
    public double readDouble() throws EOFException, IOException {
        return Double.longBitsToDouble(readLong());
    }

    @Override
    public float readFloat() throws EOFException, IOException {
        return Float.intBitsToFloat(readInt());
    }

    @Override
    public void readFully(byte[] b) throws EOFException, IOException {
        readFully(b, 0, b.length);
    }

    @Override
    public void readFully(byte[] b, final int offset, final int length) throws EOFException, IOException {
        // All or nothing: if too few bytes remain, it throws and leaves position unchanged.
        if (available() < length) {
            throw new EOFException("Data is not available");
        }
        System.arraycopy(this.buffer, this.position, b, offset, length);
        this.position += length;
    }

    @Override
    public int readInt() throws EOFException, IOException {
        if (available() <= 3) {
            throw new EOFException("Data is not available");
        }
        final int byte1 = this.buffer[this.position++] & 0xFF;
        final int byte2 = this.buffer[this.position++] & 0xFF;
        final int byte3 = this.buffer[this.position++] & 0xFF;
        final int byte4 = this.buffer[this.position++] & 0xFF;
        // Big-endian: 0x00 0x00 0x01 0x02 gives 258. A first byte of 0x80 or more makes the shift
        // overflow into the sign bit, which gives the negative two's-complement value.
        return ((byte1 << 24) + (byte2 << 16) + (byte3 << 8) + (byte4 << 0));
    }

    @Override
    public String readLine() throws EOFException, IOException {
        throw new IOException("Method is not supported");
    }

    @Override
    public long readLong() throws EOFException, IOException {
        if (available() <= 7) {
            throw new EOFException("Data is not available");
        }
        // The first five bytes are longs because their shifts, 24 to 56, would overflow or
        // sign-extend as ints. The last three shift at most 16 bits, fit in a non-negative int and
        // widen in the sum.
        final long byte1 = this.buffer[this.position++] & 0xFF;
        final long byte2 = this.buffer[this.position++] & 0xFF;
        final long byte3 = this.buffer[this.position++] & 0xFF;
        final long byte4 = this.buffer[this.position++] & 0xFF;
        final long byte5 = this.buffer[this.position++] & 0xFF;
        final int byte6 = this.buffer[this.position++] & 0xFF;
        final int byte7 = this.buffer[this.position++] & 0xFF;
        final int byte8 = this.buffer[this.position++] & 0xFF;
        return ((byte1 << 56) + (byte2 << 48) + (byte3 << 40) + (byte4 << 32)
                + (byte5 << 24) + (byte6 << 16) + (byte7 << 8) + (byte8 << 0));
    }

    @Override
    public short readShort() throws EOFException, IOException {
        if (available() <= 1) {
            throw new EOFException("Data is not available");
        }
        // The sum is computed as an int and then narrowed, so 0xFF 0xFF gives -1.
        final short byte1 = (short)(this.buffer[this.position++] & 0xFF);
        final short byte2 = (short)(this.buffer[this.position++] & 0xFF);
        return (short)((byte1 << 8) + (byte2 << 0));
    }

    @Override
    public String readUTF() throws EOFException, IOException {
        // The two-byte unsigned prefix limits the body to 65535 bytes. The prefix has already been
        // consumed if the body turns out to be short and EOFException is thrown.
        final int bytesToRead = readUnsignedShort();
        if (available() < bytesToRead) {
            throw new EOFException("Data is not available");
        }
        // Passes the buffer, the cursor and the prefix length to DataCodec.getUtf, then moves past
        // exactly those bytes.
        final String value = DataCodec.getUtf(this.buffer, this.position, bytesToRead);
        this.position += bytesToRead;
        return value;
    }

    @Override
    public int readUnsignedByte() throws EOFException, IOException {
        if (available() <= 0) {
            throw new EOFException("Data is not available");
        }
        return (this.buffer[this.position++] & 0xFF);
    }

    @Override
    public int readUnsignedShort() throws EOFException, IOException {
        if (available() <= 1) {
            throw new EOFException("Data is not available");
        }
        final int byte1 = this.buffer[this.position++] & 0xFF;
        final int byte2 = this.buffer[this.position++] & 0xFF;
        return ((byte1 << 8) + (byte2 << 0));
    }

    @Override
    public void reset() throws IOException {
        // Without a mark, reset does nothing. The mark is cleared after use, so a second reset is
        // also a no-op.
        if (this.markPosition >= 0) {
            this.position = this.markPosition;
            this.markPosition = -1;
        }
    }

    @Override
    public void seek(long position) throws IOException {
        // The position is relative to start and is checked against size by the inherited
        // checkSeekPosition before the cursor moves.
        checkSeekPosition(position, this.size);
        this.position = this.start + (int) position;
    }

    // Methods

    @Override
    public long skip(long n) throws IOException {
        long bytesSkipped = 0;
        // A zero or negative n skips nothing; a larger n is clamped to the bytes remaining.
        if (n > 0) {
            bytesSkipped = Math.min(this.available(), n);
            this.position += bytesSkipped;
        }
        return bytesSkipped;
    }

    @Override
    public int skipBytes(int n) throws EOFException, IOException {
        // The cast cannot overflow, since the count skipped is at most available(), which is an
        // int.
        return (int) skip(n);
    }

}
