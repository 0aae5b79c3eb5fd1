/*
 * Wraps an input stream and passes every byte read through an Rc4Cipher, so data comes out
 * transformed while the cipher state advances in step with the stream position. With a null
 * cipher, bytes pass through unchanged.
 */
package app.binary;

import java.io.IOException;
import java.io.InputStream;

public final class TransformInputStream extends InputStream {

    private Rc4Cipher transform = null;
    private final InputStream in;

    public TransformInputStream(final InputStream source, final Rc4Cipher transform) {
        this.in = source;
        this.transform = transform;
    }

    @Override
    public int available() throws IOException {
        return in.available();
    }

    @Override
    public void close() throws IOException {
        in.close();
    }

    @Override
    public int read() throws IOException {
        final int eos;

        // Only real bytes go through the cipher; the -1 end marker is returned untouched, and &
        // 0xFF turns the signed result back into 0-255.
        if(0 <= (eos = in.read()) && transform != null) {
            return transform.cryptByte((byte) eos) & 0xFF;
        }

        return eos;
    }

    @Override
    public int read(byte[] dst, int start, int length) throws IOException {
        int read = in.read(dst, start, length);

        if(transform != null) {
            transform.crypt(dst, start, dst, start, read);
        }

        return read;
    }

    @Override
    public long skip(final long desired) throws IOException {
        long skipped = 0;
        // Skipping is capped at available(), so it can skip fewer bytes than asked, or none at
        // all.
        final long numToSkip = Math.min(desired, available());

        if(numToSkip > 0) {
            skipped = in.skip(numToSkip);

            if(transform != null) {
                for(int i=0; i<skipped; ++i) {
                    transform.cryptByte((byte) 0); // This advances the transform state which is the purpose of skipping bytes.
                }
            }
        }

        return skipped;
    }

}
