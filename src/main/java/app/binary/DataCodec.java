/*
 * Static helpers that convert between Java values and their byte form for streams and byte arrays:
 * big-endian and little-endian integers of 16, 24, 32 and 64 bits, a UTF-8 style string encoding
 * of at most three bytes per char, and CR-terminated line reading. Array readers and writers take
 * the offset by value, so the caller's offset never moves. Writers instead return how many bytes
 * they produced, so the caller can advance its own offset. readFully polls a stream between short
 * sleeps until enough bytes arrive or its time budget runs out.
 */
package app.binary;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class DataCodec {
    /**
     * Carriage return and line feed bytes.
     * <p>
     * Contains two bytes: CR <tt>0x0D</tt> &amp; LF <tt>0x0A</tt>
     */
    public static final byte[] CRLF = {13, 10};

    /**
     * Counts encoded bytes per char: 0x01 to 0x7F cost one byte, chars above 0x7FF three, and the
     * rest, including 0x00, two. For example "aé" gives 1 + 2 = 3, and null gives 0.
     */
    public static int utfLength(final String value) {
        int count = 0;

        if(null != value) {
            final int len = value.length();

            for(int i=0; i<len; ++i) {
                final char ch = value.charAt(i);

                if((ch >= 0x01) && (ch <= 0x7F)) {
                    ++count;
                } else if(ch > 0x07FF) {
                    count += 3;
                } else {
                    count += 2;
                }
            }
        }

        return count;
    }

    public static int readUnsignedShort(final InputStream input) throws IOException {
        // Big-endian: the first byte read becomes the high byte, so bytes 0x12 0x34 give 0x1234.
        return (input.read() << 8) + (input.read() << 0);
    }

    public static int readShort(final byte[] bytes, int offset) {
        // Masking with 0xFF stops a negative byte from sign-extending, so the result stays in 0 to
        // 65535; offset++ only moves the local copy.
        return ((bytes[offset++] & 0xFF) << 8) + ((bytes[offset++] & 0xFF) << 0);
    }

    public static int readShortLE(final byte[] bytes, int offset) {
        // Little-endian: the byte at offset is the low byte, so 0x34 0x12 give 0x1234.
        return ((bytes[offset++] & 0xFF) << 0) + ((bytes[offset++] & 0xFF) << 8);
    }

    public static int readInt24(final InputStream input) throws IOException {
        return (input.read() << 16) + (input.read() << 8) + (input.read() << 0);
    }

    public static int readInt24(final byte[] bytes, int offset) {
        // Three big-endian bytes giving 0 to 0xFFFFFF, with no sign extension of the top byte.
        return ((bytes[offset++] & 0xFF) << 16) + ((bytes[offset++] & 0xFF) << 8) + ((bytes[offset++] & 0xFF) << 0);
    }

    public static int readInt(final InputStream input) throws IOException {
        // The first byte lands in bits 24-31, so a first byte of 0x80 or more yields a negative
        // int.
        return (input.read() << 24) + (input.read() << 16) + (input.read() << 8) + (input.read() << 0);
    }

    public static int readIntLE(final InputStream input) throws IOException {
        return (input.read() << 0) + (input.read() << 8) + (input.read() << 16) + (input.read() << 24);
    }

    public static int readInt(final byte[] bytes, int offset) {
        return ((bytes[offset++] & 0xFF) << 24) + ((bytes[offset++] & 0xFF) << 16) + ((bytes[offset++] & 0xFF) << 8) + ((bytes[offset++] & 0xFF) << 0);
    }

    public static int readIntLE(final byte[] bytes, int offset) {
        // Little-endian counterpart of readInt(byte[], int): bytes 0x78 0x56 0x34 0x12 give
        // 0x12345678.
        return ((bytes[offset++] & 0xFF) << 0) + ((bytes[offset++] & 0xFF) << 8) + ((bytes[offset++] & 0xFF) << 16) + ((bytes[offset++] & 0xFF) << 24);
    }

    public static long readLong(final InputStream input) throws IOException {
        // Each byte is widened to long before shifting; an int shifted by 56 would have its shift
        // distance taken modulo 32 and land in the wrong bits.
        return
             // TOP
                (((long) input.read()) << 56) + // 7  8 BITS
                (((long) input.read()) << 48) + // 6  8 BITS
                (((long) input.read()) << 40) + // 5  8 BITS
                (((long) input.read()) << 32) + // 4  8 BITS

                (((long) input.read()) << 24) + // 3  8 BITS
                (((long) input.read()) << 16) + // 2  8 BITS
                (((long) input.read()) << 8) + // 1  8 BITS
                (((long) input.read()) << 0); // 0  8 BITS
    }

    /**
     * Decodes exactly utfLength encoded bytes, with the lead byte choosing the sequence length:
     * 0-127 one byte, 192-223 two, 224-239 three, any other value four. count tracks bytes
     * consumed and retVal chars produced. The char buffer can be utfLength long because no
     * sequence yields more chars than bytes.
     */
    public static String getUtf(final byte[] bytes, int offset, final int utfLength) {
        final char buffer[] = new char[utfLength];
        int count = 0;
        int retVal = 0;

        while(count < utfLength) {
            int c = bytes[offset++] & 0xFF;

            if(c >= 0 && c <= 127) {
                ++count;
                buffer[retVal++] = (char) c;
            } else if(c >= 192 && c <= 223) {
                // Two-byte example: 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9.
                c = (c & 31) << 6 | bytes[offset++] & 255 & 63;
                ++count;
                count += 1;
                buffer[retVal++] = (char) c;
            } else if(c >= 224 && c <= 239) {
                c = (c & 15) << 12 | (bytes[offset++] & 255 & 63) << 6 | (bytes[offset++] & 255 & 63) << 0;
                count += 2;
                count += 1;
                buffer[retVal++] = (char) c;
            } else {
                c = (c & 7) << 18 | (bytes[offset++] & 255 & 63) << 12 | (bytes[offset++] & 255 & 63) << 6 | (bytes[offset++] & 255 & 63) << 0;
                count += 4;

                // A four-byte sequence yields a code point that may not fit in one char;
                // Character.toChars splits such a value into a surrogate pair, so 0x1F600 becomes
                // two chars.
                char[] chars = Character.toChars(c);

                for(int i=0; i<chars.length; ++i) {
                    buffer[retVal++] = chars[i];
                }
            }
        }

        return new String(buffer, 0, retVal);
    }

    /**
     * Same decoding as getUtf, but it takes bytes from the stream instead of an array.
     */
    public static String readUtf(final InputStream input, final int utfLength) throws IOException {
        final char buffer[] = new char[utfLength];
        int count = 0;
        int retVal = 0;

        while(count < utfLength) {
            int c = input.read();

            if(c >= 0 && c <= 127) {
                ++count;
                buffer[retVal++] = (char) c;
            } else if(c >= 192 && c <= 223) {
                c = (c & 31) << 6 | input.read() & 63;
                ++count;
                count += 1;
                buffer[retVal++] = (char) c;
            } else if(c >= 224 && c <= 239) {
                c = (c & 15) << 12 | (input.read() & 63) << 6 | (input.read() & 63) << 0;
                count += 2;
                count += 1;
                buffer[retVal++] = (char) c;
            } else {
                c = (c & 7) << 18 | (input.read() & 255 & 63) << 12 | (input.read() & 255 & 63) << 6 | (input.read() & 255 & 63) << 0;
                count += 4;

                char[] chars = Character.toChars(c);

                for(int i=0; i<chars.length; ++i) {
                    buffer[retVal++] = chars[i];
                }
            }
        }

        return new String(buffer, 0, retVal);
    }

    public static String readUtf(final DataInput input, final int utfLength) throws IOException {
        final char buffer[] = new char[utfLength];
        int count = 0;
        int retVal = 0;

        while(count < utfLength) {
            // readByte returns a signed byte; masking with 0xFF maps it to 0-255 before the range
            // tests.
            int c = input.readByte() & 0xFF;

            if(c >= 0 && c <= 127) {
                ++count;
                buffer[retVal++] = (char) c;
            } else if(c >= 192 && c <= 223) {
                c = (c & 31) << 6 | input.readByte() & 255 & 63;
                count += 2;
                buffer[retVal++] = (char) c;
            } else if(c >= 224 && c <= 239) {
                c = (c & 15) << 12 | (input.readByte() & 255 & 63) << 6 | (input.readByte() & 255 & 63) << 0;
                count += 3;
                buffer[retVal++] = (char) c;
            } else {
                c = (c & 7) << 18 | (input.readByte() & 255 & 63) << 12 | (input.readByte() & 255 & 63) << 6 | (input.readByte() & 255 & 63) << 0;
                count += 4;

                char[] chars = Character.toChars(c);

                for(int i=0; i<chars.length; ++i) {
                    buffer[retVal++] = chars[i];
                }
            }
        }

        return new String(buffer, 0, retVal);
    }

    public static byte[] readFully(final InputStream input, final int numBytes, final int timeout) throws IOException {
        return readFully(input, new byte[numBytes], 0, numBytes, timeout);
    }

    /**
     * retries is timeout / 10, and the check runs before each 10 ms wait, so the exception comes
     * after retries + 1 idle waits; timeout 50 gives six waits, about 60 ms. The budget covers the
     * whole call and is not restored when bytes arrive. Sleeper.sleepQuietly(10L) is called
     * between polls.
     */
    public static byte[] readFully(final InputStream input, final byte[] buffer, int offset, int numBytes, final int timeout) throws IOException {
        // number of 10 ms waits still allowed before giving up
        long retries = timeout / 10L;

        for(int toRead, read; (numBytes > 0); ) {
            // Asking for no more than available() keeps the read from blocking; when nothing is
            // available the loop waits instead of reading.
            toRead = Math.min(numBytes, input.available());

            if(toRead > 0) {
                numBytes -= (read = input.read(buffer, offset, toRead));
                offset += read;
            } else {
                if(retries < 0) {
                    throw new IOException("Timeout expired!");
                }

                Sleeper.sleepQuietly(10L);
                retries--;
            }
        }

        // Returns the same array it filled, which lets the two-argument overload hand back its
        // freshly allocated buffer.
        return buffer;
    }

    public static byte[] copyRange(final byte[] buffer, int offset, int length) {
        final byte[] retVal = new byte[length];

        System.arraycopy(buffer, offset, retVal, 0, retVal.length);

        return retVal;
    }

    public static int writeIntLE(final OutputStream output, final int value) throws IOException {
        // Low byte first: 0x12345678 is written as 0x78 0x56 0x34 0x12. The return value is the
        // byte count, so callers can add up lengths.
        output.write((value >> 0) & 0xFF);
        output.write((value >> 8) & 0xFF);
        output.write((value >> 16) & 0xFF);
        output.write((value >> 24) & 0xFF);

        return 4;
    }

    public static int writeInt(final OutputStream output, final int value) throws IOException {
        output.write((value >> 24) & 0xFF);
        output.write((value >> 16) & 0xFF);
        output.write((value >> 8) & 0xFF);
        output.write((value >> 0) & 0xFF);

        return 4;
    }

    public static int writeInt24(final OutputStream output, final int value) throws IOException {
        output.write((value >> 16) & 0xFF);
        output.write((value >> 8) & 0xFF);
        output.write((value >> 0) & 0xFF);

        return 3;
    }

    public static int writeShortLE(final OutputStream output, final int value) throws IOException {
        output.write((value >> 0) & 0xFF);
        output.write((value >> 8) & 0xFF);

        return 2;
    }

    /**
     * Writes each char as one byte for 0x00-0x7F, three bytes above 0x7FF and two otherwise,
     * returning the bytes written; null writes nothing and returns 0. Chars are encoded one at a
     * time, so each half of a surrogate pair gets its own three bytes.
     */
    public static int writeUtf(final DataOutput output, final String value) throws IOException {
        int count = 0;

        if(null != value) {
            final int len = value.length();

            for(int i=0; i<len; ++i) {
                final int ch = value.charAt(i);

                if((ch >= 0x00) && (ch <= 0x7F)) {
                    ++count;
                    output.writeByte((byte) ch);
                } else if(ch > 0x07FF) {
                    count += 3;
                    output.writeByte((byte) (0xE0 | ((ch >> 12) & 0x0F)));
                    output.writeByte((byte) (0x80 | ((ch >> 6) & 0x3F)));
                    output.writeByte((byte) (0x80 | ((ch >> 0) & 0x3F)));
                } else {
                    count += 2;
                    // Two-byte example: 0xE9 becomes 0xC0 | 3 = 0xC3, then 0x80 | 0x29 = 0xA9.
                    output.writeByte((byte) (0xC0 | ((ch >> 6) & 0x1F)));
                    output.writeByte((byte) (0x80 | ((ch >> 0) & 0x3F)));
                }
            }
        }

        return count;
    }

    public static int writeShort(final OutputStream output, final int value) throws IOException {
        output.write((value >> 8) & 0xFF);
        output.write((value >> 0) & 0xFF);

        return 2;
    }

    public static int putInt24(final byte[] bytes, int offset, final int value) {
        // Casting to byte keeps only the low 8 bits of each shifted value, so no mask is needed;
        // only the low 24 bits of value are stored.
        bytes[offset++] = (byte) (value >> 16);
        bytes[offset++] = (byte) (value >> 8);
        bytes[offset++] = (byte) (value >> 0);

        return 3;
    }

    public static int putInt(final byte[] bytes, int offset, final int value) {
        bytes[offset++] = (byte) (value >> 24);
        bytes[offset++] = (byte) (value >> 16);
        bytes[offset++] = (byte) (value >> 8);
        bytes[offset++] = (byte) (value >> 0);
        return 4;
    }

    public static int putShort(final byte[] bytes, int offset, final int value) {
        bytes[offset++] = (byte) (value >> 8);
        bytes[offset++] = (byte) (value >> 0);

        return 2;
    }

    /**
     * Same encoding as writeUtf, into an array; the array must have room from offset for every
     * encoded byte, and the return value is how far to advance offset.
     */
    public static int putUtf(final byte[] bytes, int offset, final String value) {
        int count = 0;

        if(null != value) {
            for(int i=0, len=value.length(), ch; i<len; ++i) {
                ch = value.charAt(i);

                if((ch >= 0x00) && (ch <= 0x7F)) {
                    ++count;
                    bytes[offset++] = (byte) ch;
                } else if(ch > 0x07FF) {
                    count += 3;
                    bytes[offset++] = (byte) (0xE0 | ((ch >> 12) & 0x0F));
                    bytes[offset++] = (byte) (0x80 | ((ch >> 6) & 0x3F));
                    bytes[offset++] = (byte) (0x80 | ((ch >> 0) & 0x3F));
                } else {
                    count += 2;
                    bytes[offset++] = (byte) (0xC0 | ((ch >> 6) & 0x1F));
                    bytes[offset++] = (byte) (0x80 | ((ch >> 0) & 0x3F));
                }
            }
        }

        return count;
    }

    /**
     * Copies bytes into buffer until a CR or end of stream and returns how many were stored, CR
     * excluded. The buffer must hold the longest line, or an ArrayIndexOutOfBoundsException is
     * thrown. Dropping the byte after the CR matches a CRLF terminator.
     */
    public static int readLine(final InputStream is, final byte[] buffer) throws IOException {
        int i = 0;
        int b;

        while(-1 != (b = is.read())) {
            if(b != '\r') {
                buffer[i++] = (byte) b;
            } else {
                is.read(); // skip the byte following the carriage return
                break;
            }
        }

        return i;
    }
}
