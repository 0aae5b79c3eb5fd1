package app.binary;

import java.io.IOException;
import java.io.InputStream;

public final class LimitedInputStream extends InputStream {
    private final InputStream in;
    private int available;

    public LimitedInputStream(final InputStream input, int available) {
        Validate.checkNonNegative("available", (long) available);

        this.in = input;
        this.available = available;
    }

    @Override
    public int available() throws IOException {
        return Math.min(available, in.available());
    }

    @Override
    public int read() throws IOException {
        final int eos;

        if(available() == 0) { // Account for available stream data
            eos = -1;
        } else {
            --available;
            eos = in.read();
        }

        return eos;
    }

    @Override
    public int read(byte[] dst, int start, int length) throws IOException {
        int read = in.read(dst, start, ((available < length)? available : length));
        available -= read;
        return read;
    }

    @Override
    public long skip(long desired) throws IOException {
        long available = Math.min(desired, this.available);
        long skipped = 0;

        if(available > 0) {
            skipped  = in.skip(available);
            this.available -= skipped;
        }

        return skipped;
    }

}
