/*
 * Client-side TLS socket that drives an SSLEngine over a plain socket's streams. connect opens the
 * TCP connection, then runs the static handshake loop, which polls the engine status every 10 ms
 * until the handshake ends or the timeout runs out. After that, reads and writes go through the
 * inner streams. SslInputStream decrypts only inside available: that call pulls waiting network
 * bytes, unwraps them into a plaintext buffer, and returns how many are ready. Its read methods
 * only drain that buffer. SslOutputStream collects plaintext on write, and only flush encrypts it
 * and sends it. The counter receives encrypted byte counts in both directions.
 */
package app.binary;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLEngineResult.HandshakeStatus;

public final class SslSocket extends Socket {

    class SslInputStream extends InputStream {

        private final InputStream source;
        /**
         * Holds encrypted bytes between calls, so a partial TLS record waits here until the rest
         * arrives.
         */
        private byte[] encryptedBuffer = new byte[32768];
        private int encryptedOffset = 0;
        private int encryptedLength = 0;
        private byte[] plainBuffer;
        private int plainOffset;
        private int plainLength;

        public SslInputStream(final InputStream source, final byte[] buffer) {
            this.source = source;
            this.plainBuffer = buffer;
            this.plainOffset = 0;
            this.plainLength = 0;
        }

        @Override
        public int available() throws IOException {

            final int n = this.source.available();
            if (n > 0) {
                // New bytes are appended after any leftover bytes, and never more than the space
                // remaining at the end of the array.
                final int offset = this.encryptedOffset + this.encryptedLength;
                this.encryptedLength += this.source.read(this.encryptedBuffer, offset, Math.min(n, this.encryptedBuffer.length - offset));

                while (this.encryptedLength > 0) {
                    // Decrypted output goes into the free tail of the plaintext buffer, after the
                    // data not yet read.
                    final SSLEngineResult result = SslSocket.this.engine.unwrap(ByteBuffer.wrap(this.encryptedBuffer, this.encryptedOffset,
                            this.encryptedLength), ByteBuffer.wrap(this.plainBuffer, this.plainOffset + this.plainLength, this.plainBuffer.length
                            - (this.plainOffset + this.plainLength)));
                    final int bytesConsumed = result.bytesConsumed();
                    // Nothing consumed means an incomplete record or no output room. The leftover
                    // bytes are tried again on the next call.
                    if (bytesConsumed == 0) {
                        break;
                    }

                    this.encryptedOffset += bytesConsumed;
                    this.encryptedLength -= bytesConsumed;
                    this.plainLength += result.bytesProduced();

                    // Collect stats
                    SslSocket.this.counter.countInput(bytesConsumed);

                }

                // Example: offset 20000 with 300 bytes left, in a 32768-byte buffer. 300 is below
                // 20000 and 20000 is above 16384, so the 300 bytes move to the front.
                if (this.encryptedLength == 0) {
                    this.encryptedOffset = 0;
                } else if (this.encryptedLength < this.encryptedOffset && this.encryptedOffset > this.encryptedBuffer.length / 2) {

                    System.arraycopy(this.encryptedBuffer, this.encryptedOffset, this.encryptedBuffer, 0, this.encryptedLength);
                    this.encryptedOffset = 0;
                }
            }

            return this.plainLength;
        }

        @Override
        public int read() throws IOException {

            // Expects available to have reported at least one byte. The buffer position resets to
            // 0 when its last byte is taken.
            final int b = this.plainBuffer[this.plainOffset] & 0xff;
            if (this.plainLength == 1) {
                this.plainOffset = 0;
                this.plainLength = 0;
            } else {
                this.plainOffset++;
                this.plainLength--;
            }
            return b;
        }

        @Override
        public int read(final byte[] b, final int off, final int len) throws IOException {

            int n = 0;

            // Returns 0, not -1, when nothing has been decrypted yet, so callers poll available
            // first.
            if (this.plainLength != 0) {
                n = Math.min(this.plainLength, len);
                final int next = this.plainLength - n;

                System.arraycopy(this.plainBuffer, this.plainOffset, b, off, n);
                if (next == 0) {
                    this.plainOffset = 0;
                    this.plainLength = 0;
                } else {
                    this.plainOffset += n;
                    this.plainLength = next;
                }
            }

            return n;
        }
    }

    class SslOutputStream extends OutputStream {

        private final OutputStream target;
        private byte[] encryptedBuffer = new byte[32768];
        private byte[] singleByte = new byte[1];
        private byte[] plainBuffer;
        private int plainOffset;
        private int plainLength;

        public SslOutputStream(final OutputStream target, final byte[] buffer) {
            this.target = target;
            this.plainBuffer = buffer;
            this.plainOffset = 0;
            this.plainLength = 0;
        }

        @Override
        public void flush() throws IOException {

            if (this.plainLength > 0) {

                final ByteBuffer buf = ByteBuffer.wrap(this.encryptedBuffer);
                while (this.plainLength > 0) {
                    // Each record is produced into an empty buffer and written from index 0.
                    buf.clear();
                    final SSLEngineResult result = SslSocket.this.engine.wrap(ByteBuffer.wrap(this.plainBuffer, this.plainOffset,
                            this.plainLength), buf);

                    final int bytesConsumed = result.bytesConsumed();
                    // If the engine consumes nothing, the loop stops and the rest of the plaintext
                    // waits for the next flush.
                    if (bytesConsumed == 0) {
                        break;
                    }

                    final int bytesProduced = result.bytesProduced();
                    this.target.write(this.encryptedBuffer, 0, bytesProduced);
                    this.target.flush();

                    this.plainOffset += bytesConsumed;
                    this.plainLength -= bytesConsumed;

                    // Collect stats
                    SslSocket.this.counter.countOutput(bytesProduced);
                }

                if (this.plainLength == 0) {
                    this.plainOffset = 0;
                }
            }

            this.target.flush();
        }

        @Override
        public void write(final int b) throws IOException {

            this.singleByte[0] = (byte) b;
            this.write(this.singleByte, 0, 1);
        }

        @Override
        public void write(final byte[] b, final int off, final int len) throws IOException {

            // Example: 100 bytes pending, a 131000-byte write, and a 131072-byte buffer. 131100 is
            // at least 131072, so a 262200-byte array is used. Otherwise, the data is moved to the
            // front only when the tail lacks room.
            if (this.plainLength + len >= this.plainBuffer.length) {
                final byte[] tmp = new byte[(this.plainLength + len) * 2];
                System.arraycopy(this.plainBuffer, this.plainOffset, tmp, 0, this.plainLength);
                this.plainBuffer = tmp;
                this.plainOffset = 0;
            } else if (this.plainOffset + this.plainLength + len >= this.plainBuffer.length) {
                System.arraycopy(this.plainBuffer, this.plainOffset, this.plainBuffer, 0, this.plainLength);
                this.plainOffset = 0;
            }

            System.arraycopy(b, off, this.plainBuffer, this.plainOffset + this.plainLength, len);
            this.plainLength += len;
        }
    }

    /**
     * 128 KiB each for the network input and output buffers, which later serve as the streams'
     * plaintext buffers.
     */
    private static final int BUFFER_SIZE = 128 * 1024;
    /**
     * Zero-length source for wrap calls that only need to produce handshake records.
     */
    private static final ByteBuffer EMPTY = ByteBuffer.wrap(new byte[0]);

    /**
     * Do SSL handshake.
     */
    public static void handshake(final InputStream in, final OutputStream out, final SSLEngine engine, final ByteCounter counter,
            final byte[] inBuffer, final byte[] outBuffer, int timeout) throws Exception {

        engine.beginHandshake();

        // Example: 10000 ms gives 1000 steps. Each step sleeps 10 ms, even after work has been
        // done.
        timeout /= 10; // 10ms quant timeout

        int fill = 0;
        int offset = 0;
        while (timeout > 0) {
            final HandshakeStatus hs = engine.getHandshakeStatus();

            switch (hs) {
                case NOT_HANDSHAKING:
                case FINISHED:

                    return;
                // Delegated tasks run on the calling thread, which blocks the loop until they
                // finish.
                case NEED_TASK:

                    final Runnable task = engine.getDelegatedTask();
                    if (task != null) {
                        task.run();
                    }
                    break;
                case NEED_UNWRAP:

                    final int available = in.available();
                    if (available > 0) {

                        // Bytes are read in after those not yet unwrapped, so a partial record
                        // stays together across steps.
                        fill += in.read(inBuffer, offset + fill, available);
                    }

                    // Unwrap
                    while (fill > 0) {
                        // Unwrapped output is written over outBuffer and discarded. During the
                        // handshake, only the engine's state matters.
                        final SSLEngineResult result = engine.unwrap(ByteBuffer.wrap(inBuffer, offset, fill), ByteBuffer.wrap(outBuffer));
                        final int bytesConsumed = result.bytesConsumed();
                        if (bytesConsumed == 0) {
                            break;
                        }

                        offset += bytesConsumed;
                        fill -= bytesConsumed;

                        // Collect stats
                        counter.countInput(bytesConsumed);
                    }
                    break;
                case NEED_WRAP:

                    final int bytesProduced = engine.wrap(SslSocket.EMPTY, ByteBuffer.wrap(outBuffer)).bytesProduced();
                    out.write(outBuffer, 0, bytesProduced);
                    out.flush();

                    // Collect stats
                    counter.countOutput(bytesProduced);
                    break;

            }

            Thread.sleep(10L);

            timeout--;
        }

        // Timeout is exceeded
        throw new Exception("Timeout exception");
    }

    private final SSLEngine engine;
    private final ByteCounter counter;
    private final Socket underlying = null;
    private SslInputStream inputStream;
    private SslOutputStream outputStream;
    private byte[] netInBuffer;
    private byte[] netOutBuffer;
    /**
     * Multiplied by 1000 in connect, because handshake takes its timeout in milliseconds.
     */
    private int handshakeTimeoutSeconds = 10;

    public SslSocket(final SSLEngine engine, final ByteCounter counter) {

        this(engine, counter, new byte[SslSocket.BUFFER_SIZE], new byte[SslSocket.BUFFER_SIZE]);
    }

    // Use common preallocated buffers for net <-> plain transfer
    public SslSocket(final SSLEngine engine, final ByteCounter counter, final byte[] inBuffer, final byte[] outBuffer) {

        this.engine = engine;
        // The engine is always put in client mode, whatever it was given in.
        this.engine.setUseClientMode(true);
        this.counter = counter;
        this.netInBuffer = inBuffer;
        this.netOutBuffer = outBuffer;
    }

    // Socket impl

    @Override
    public synchronized void close() throws IOException {

        super.close();
        if (this.underlying != null) {
            this.underlying.close();
        }
    }

    @Override
    public void connect(final SocketAddress remoteAddr) throws IOException {

        InputStream in;
        OutputStream out;

        // With no underlying socket, this socket makes the TCP connection itself, and TLS runs
        // over its own raw streams.
        if (this.underlying == null) {
            super.connect(remoteAddr);
            in = super.getInputStream();
            out = super.getOutputStream();
        } else {
            in = this.underlying.getInputStream();
            out = this.underlying.getOutputStream();
        }
        try {
            SslSocket.handshake(in, out, this.engine, this.counter, this.netInBuffer, this.netOutBuffer, this.handshakeTimeoutSeconds * 1000);
        } catch (final Exception e) {
            throw new IOException("SSL handshake exception: " + e.getMessage());
        }
        // The network buffers are reused as the plaintext buffers of the two streams.
        this.inputStream = new SslInputStream(in, this.netInBuffer);
        this.outputStream = new SslOutputStream(out, this.netOutBuffer);
    }

    @Override
    public InetAddress getInetAddress() {
        return this.underlying == null ? super.getInetAddress() : this.underlying.getInetAddress();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // Null until connect has finished the handshake.
        return this.inputStream;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return this.outputStream;
    }
}
