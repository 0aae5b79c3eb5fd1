/*
 * Writes bytes and big-endian primitives into a byte array supplied by the caller, starting at
 * start and moving a single cursor, position. The cursor is absolute in the buffer, while
 * getPosition, getWritten and seek work relative to start. length is used only by getArray. Writes
 * are bounded only by the array itself, so going past its end throws
 * ArrayIndexOutOfBoundsException from the array access.
 */
package com.quanoria.io;

import app.binary.DataCodec;
import app.binary.SeekableOutputStream;

import java.io.DataOutput;
import java.io.IOException;

public final class ByteArrayOutputStream extends SeekableOutputStream implements DataOutput {

    private final byte[] buffer;
    private final int start;
    private final int length;
    /**
     * Every constructor overwrites this initial value with the starting offset.
     */
    private int position = 0;

    public ByteArrayOutputStream(final ByteArray array) {
        this.buffer = array.array;
        this.start = array.offset;
        this.length = array.length;
        // The first write lands at array.offset, not at index 0.
        this.position = array.offset;
    }

    public ByteArrayOutputStream(final byte[] array) {
        this.buffer = array;
        this.start = 0;
        this.length = array.length;
        this.position = this.start;
    }

    public ByteArrayOutputStream(final byte[] array, final int offset) {
        this.buffer = array;
        this.start = offset;
        // The region runs to the end of the array.
        this.length = array.length - offset;
        this.position = offset;
    }

    public ByteArray getArray() {
        // Covers the whole region given at construction, not just the bytes written; getWritten
        // gives that count.
        return new ByteArray(this.buffer, this.start, this.length);
    }

    @Override
    public long getPosition() throws IOException {
        return this.position - this.start;
    }

    public int getWritten() {
        return this.position - this.start;
    }

    @Override
    public void seek(long position) throws IOException {
        // Unlike the input stream, the target is not range-checked here; it is relative to start.
        this.position = this.start + (int) position;
    }

    @Override
    public void write(int b) throws IOException {
        this.buffer[this.position++] = (byte)(b & 0xFF);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        System.arraycopy(b, off, this.buffer, this.position, len);
        this.position += len;
    }

    @Override
    public void writeBoolean(boolean b) throws IOException {
        this.buffer[this.position++] = (byte)(b ? 1 : 0);
    }

    @Override
    public void writeByte(int b) throws IOException {
        this.buffer[this.position++] = (byte) (b & 0xFF);
    }

    @Override
    public void writeBytes(String s) throws IOException {
        for (int i = 0, len = s.length(); i < len; i++) {
            // The byte cast keeps the low 8 bits of each char, giving one byte per char; any
            // higher bits are dropped.
            write((byte) s.charAt(i));
        }
    }

    @Override
    public void writeChar(int c) throws IOException {
        // High byte first, matching readChar on the input stream.
        this.buffer[this.position++] = (byte) ((c >> 8) & 0xFF);
        this.buffer[this.position++] = (byte) ((c >> 0) & 0xFF);
    }

    @Override
    public void writeChars(String s) throws IOException {
        for (int i = 0, len = s.length(); i < len; i++) {
            final int chr = s.charAt(i);
            this.buffer[this.position++] = (byte) ((chr >> 8) & 0xFF);
            this.buffer[this.position++] = (byte) ((chr >> 0) & 0xFF);
        }
    }

    @Override
    public void writeDouble(double v) throws IOException {
        writeLong(Double.doubleToLongBits(v));
    }

    @Override
    public void writeFloat(float v) throws IOException {
        writeInt(Float.floatToIntBits(v));
    }

    @Override
    public void writeInt(int v) throws IOException {
        // Big-endian: 258 is written as 00 00 01 02.
        this.buffer[this.position++] = (byte) ((v >> 24) & 0xFF);
        this.buffer[this.position++] = (byte) ((v >> 16) & 0xFF);
        this.buffer[this.position++] = (byte) ((v >> 8) & 0xFF);
        this.buffer[this.position++] = (byte) ((v >> 0) & 0xFF);
    }

    @Override
    public void writeLong(long v) throws IOException {
        this.buffer[this.position++] = (byte) ((v >> 56) & 0xFF);
        this.buffer[this.position++] = (byte) ((v >> 48) & 0xFF);
        this.buffer[this.position++] = (byte) ((v >> 40) & 0xFF);
        this.buffer[this.position++] = (byte) ((v >> 32) & 0xFF);
        this.buffer[this.position++] = (byte) ((v >> 24) & 0xFF);
        this.buffer[this.position++] = (byte) ((v >> 16) & 0xFF);
        this.buffer[this.position++] = (byte) ((v >> 8) & 0xFF);
        this.buffer[this.position++] = (byte) ((v >> 0) & 0xFF);
    }

    @Override
    public void writeShort(int v) throws IOException {
        this.buffer[this.position++] = (byte) ((v >> 8) & 0xFF);
        this.buffer[this.position++] = (byte) ((v >> 0) & 0xFF);
    }

    @Override
    public void writeUTF(String s) throws IOException {
        // Writes a two-byte length and then the encoded body at the cursor. The cursor advances by
        // utfLength, so that value has to equal the byte count putUtf writes.
        final int utfBytesLength = DataCodec.utfLength(s);
        writeShort(utfBytesLength);
        DataCodec.putUtf(this.buffer, this.position, s);
        this.position += utfBytesLength;
    }

}
