/*
 * Wraps an output stream and passes bytes through an Rc4Cipher before writing them, putting
 * transformed bytes in a 1024-byte scratch buffer instead of the caller's array; with a null
 * cipher, bytes go out unchanged.
 */
package app.binary;

import java.io.IOException;
import java.io.OutputStream;

public final class TransformOutputStream extends OutputStream {
    private Rc4Cipher transform = null;
    private byte[] buffer = null;

    private final OutputStream out;

    public TransformOutputStream(final OutputStream out, final Rc4Cipher transform) {
        buffer = new byte[1024];
        this.out = out;
        this.transform = transform;
    }

    @Override
    public void close() throws IOException {
        out.close();
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void write(int input) throws IOException {
        // Masking brings the signed cipher result back to the 0-255 value that write expects.
        out.write((transform != null)? (transform.cryptByte((byte) input)) & 0xFF : input);
    }

    @Override
    public void write(final byte[] src, int start, int length) throws IOException {
        if(transform == null) {
            out.write(src, start, length);
        } else {
            int written;

            do {
                // Works in chunks of at most 1024 bytes; 2500 bytes go out as 1024, 1024 and 452.
                written = Math.min(buffer.length, length);
                transform.crypt(src, start, buffer, 0, written);
                out.write(buffer, 0, written);

                start += written;
                length -= written;
            } while(length > 0);
        }
    }

}
