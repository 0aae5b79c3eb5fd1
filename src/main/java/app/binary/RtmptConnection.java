/*
 * Tunnels an RTMP byte stream through HTTP requests over a socket, optionally TLS, to a server
 * that answers each request with a response body. connect runs a handshake: an optional ident
 * request, an open request whose reply is the session id, then one idle request. Each later
 * request carries the session id and a sequence number in its path. The first byte of every
 * response body sets the poll interval. After start, a Poller runs on the scheduler: it reads
 * queued responses and hands each body to the listener, then sends buffered output, or an idle
 * request when there is none, once no reply is outstanding (or pipelining is on) and the idle time
 * has passed. Writes from SendStream are RC4-encrypted when a cipher is set, and they are
 * collected in sendBuffer under bufferLock once start has run. close only raises the closing flag,
 * and the next Poller run flushes, sends a close request and drops the transport.
 */
package app.binary;

import com.quanoria.io.ByteArrayOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

public final class RtmptConnection extends BaseConnection implements RtmpConnection {

    /**
     * Runs once per scheduler tick and is the only code that sends buffered output after start.
     * Its constructor calls onConnected right away, so the listener hears of the connection when
     * connect builds it.
     */
    final class Poller implements Runnable {

        private final RtmpConnection.ConnectionListener listener;
        /**
         * Stays null unless start finds the encryption parameters. While null, response bodies
         * reach the listener undecrypted.
         */
        private Rc4Cipher dec;

        public Poller(RtmpConnection.ConnectionListener listener, final InetAddress address) {
            this.listener = listener;
            this.listener.onConnected(address);
        }

        public void setDecryptor(final Rc4Cipher dec) {
            this.dec = dec;
        }

        // Runnable impl
        public void run() {
            // The time is taken before any reading, so the idle check below uses the time at which
            // this run began, not the time after slow reads.
            final long currentTime = NetUtil.nowMillis();
            try {
                if (RtmptConnection.this.closing) {
                    if (RtmptConnection.this.pollFuture != null) {
                        // cancel(false) lets a run that is already executing finish. No later runs
                        // follow, so this branch does its teardown once.
                        RtmptConnection.this.pollFuture.cancel(false);
                        RtmptConnection.this.pollFuture = null;
                    }
                    // Output written since the last poll is sent before the close request, so it
                    // is not lost.
                    if (RtmptConnection.this.buffered > 0) {
                        synchronized (RtmptConnection.this.bufferLock) {
                            RtmptConnection.this.sendData(RtmptConnection.this.sendBuffer, 0, RtmptConnection.this.buffered);
                            RtmptConnection.this.buffered = 0;
                        }
                    }
                    RtmptConnection.this.sendClose();
                    if (RtmptConnection.this.transport != null) {
                        RtmptConnection.this.transport.close();
                    }
                    RtmptConnection.this.transport = null;
                    RtmptConnection.this.scheduler = null;
                } else {
                    final InputStream in = RtmptConnection.this.transport.openInput();
                    int available = in.available();
                    if (available == 0) {
                        // A null stream with length 0 tells the listener that this tick received
                        // nothing.
                        listener.onData(null, 0);
                    } else {
                        // Several responses can wait on the socket at once, so they are read one
                        // after another until available reports nothing more.
                        while (available > 0) {
                            // readHeader consumes the HTTP headers and the poll-interval byte, and
                            // it returns the number of data bytes left in the body.
                            final int len = RtmptConnection.this.readHeader(in);
                            // Any response counts as the reply to the outstanding request. It also
                            // resets the reconnect count, so five failed reconnects must happen
                            // with no reply in between before ReconnectException is thrown.
                            RtmptConnection.this.awaitingReply = false;
                            RtmptConnection.this.reconnectCount = 0;
                            if (len == 0) {
                                listener.onData(null, 0);
                            } else {
                                RtmptConnection.this.countBytesIn(len);
                                // LimitedInputStream stops the listener at len bytes, so it cannot
                                // read into the next response. The cipher wraps the raw stream,
                                // below that limit.
                                listener.onData(new LimitedInputStream(this.dec == null ? in : new TransformInputStream(in, this.dec), len), len);
                            }

                            available = in.available();
                        }
                    }

                    // Without pipelining, only one request is in flight at a time. Example:
                    // pollInterval 100, nextIdleTime 1000, run at 1050 with no reply pending, so a
                    // request is sent and nextIdleTime becomes 1150.
                    if ((!RtmptConnection.this.awaitingReply || RtmptConnection.this.pipelining)
                            && currentTime > RtmptConnection.this.nextIdleTime) {

                        // A send request with buffered data also serves as the poll, so an idle
                        // request goes out only when nothing is buffered.
                        if (RtmptConnection.this.buffered > 0) {
                            synchronized (RtmptConnection.this.bufferLock) {
                                RtmptConnection.this.sendData(RtmptConnection.this.sendBuffer, 0, RtmptConnection.this.buffered);
                                RtmptConnection.this.buffered = 0;
                            }
                        } else {
                            RtmptConnection.this.sendIdle();
                        }
                        RtmptConnection.this.nextIdleTime = currentTime + RtmptConnection.this.pollInterval;
                    }
                }
            } catch (final RtmptConnection.ReconnectException e) {
                listener.onError(e.getMessage());
            } catch (final Exception e) {
                RtmptConnection.this.awaitingReply = false;
            }
        }
    }

    final class ReconnectException extends IOException {

        public ReconnectException(final String message) {
            super(message);
        }
    }

    /**
     * Lets a caller read responses by polling available and then reading. pending holds the body
     * bytes of the current response that have not yet been read.
     */
    final class ReceiveStream extends InputStream {

        private InputStream source = null;
        private int pending = 0;

        public ReceiveStream() {
        }

        @Override
        public int available() throws IOException {

            int len = 0;
            final InputStream proto = RtmptConnection.this.transport.openInput();
            int available = proto.available();
            // With nothing to read, this call sends an idle request unless one is already
            // outstanding, and it reports 0.
            if (available == 0 && this.pending == 0) {
                if (!RtmptConnection.this.awaitingReply) {
                    RtmptConnection.this.sendIdle();
                }
            } else if (this.pending > 0) {
                // In the middle of a body, this reports no more than the socket has, and no more
                // than the body has left.
                len = Math.min(this.pending, available);
            } else {
                RtmptConnection.this.awaitingReply = false;
                this.source = proto;
                // A new response begins. Its headers and poll byte are consumed here, and source
                // is set, which read needs before it can be called.
                this.pending = len = RtmptConnection.this.readHeader(proto);
            }

            return len;
        }

        @Override
        public int read() throws IOException {

            final int b = this.source.read();
            RtmptConnection.this.countBytesIn(1);
            this.pending--;
            return b;
        }

        @Override
        public int read(final byte[] b, final int off, final int len) throws IOException {

            final int n = this.source.read(b, off, len);
            RtmptConnection.this.countBytesIn(n);
            this.pending -= n;
            return n;
        }
    }

    /**
     * Encryption happens in place, so after a write the caller's array holds ciphertext in the
     * written range.
     */
    final class SendStream extends OutputStream {

        private Rc4Cipher enc = null;

        public SendStream() {
        }

        public void setEncryptor(final Rc4Cipher enc) {
            this.enc = enc;
        }

        /**
         * Nothing is held here to flush. Data leaves either through the Poller's buffer flush or
         * through a direct send in write.
         */
        @Override
        public void flush() throws IOException {
        }

        @Override
        public void write(final int b) throws IOException {

            this.write(new byte[] { (byte) b }, 0, 1);
        }

        @Override
        public void write(final byte[] b, final int off, final int len) throws IOException {

            if (this.enc != null) {
                this.enc.crypt(b, off, b, off, len);
            }

            // Before start sets buffering, each write becomes its own HTTP send request and is
            // sent right away.
            if (RtmptConnection.this.buffering) {
                synchronized (RtmptConnection.this.bufferLock) {
                    // Growth doubles the array as many times as needed for the write to fit.
                    while ((RtmptConnection.this.buffered + len) >= RtmptConnection.this.sendBuffer.length) {
                        final byte[] tmp = new byte[RtmptConnection.this.sendBuffer.length * 2];
                        System.arraycopy(RtmptConnection.this.sendBuffer, 0, tmp, 0, RtmptConnection.this.buffered);
                        RtmptConnection.this.sendBuffer = tmp;
                    }

                    // Example: 130000 bytes buffered and 2000 written. 132000 is at least 131072,
                    // so the buffer grows to 262144 before the copy.
                    System.arraycopy(b, off, RtmptConnection.this.sendBuffer, RtmptConnection.this.buffered, len);

                    RtmptConnection.this.buffered += len;
                }
            } else {
                RtmptConnection.this.sendData(b, off, len);
            }
        }
    }

    /**
     * Base transport whose methods return empty defaults (null streams, port -1). SocketTransport
     * overrides all of them.
     */
    class Transport {

        public String resolvePath(String path) {
            return path;
        }

        public InetAddress getAddress() {
            return null;
        }

        public String getHost() {
            return "";
        }

        public int getPort() {
            return -1;
        }

        public InputStream openInput() throws IOException {
            return null;
        }

        public OutputStream openOutput() throws IOException {
            return null;
        }

        public void close() {

        }
    }

    final class SocketTransport extends Transport {

        private final SSLContext sslContext;
        private final String host;
        private final int port;
        private Socket socket = null;
        private InputStream input = null;
        private OutputStream output = null;
        /**
         * Set only when an HTTP proxy is in use. It turns request paths into absolute URLs with
         * the real host and port.
         */
        private String prefix = null;

        public SocketTransport(final SSLContext sslContext, final String host, final int port) {

            this.sslContext = sslContext;
            this.host = host;
            this.port = port;
        }

        public String resolvePath(final String path) {
            return this.prefix != null ? (this.prefix + path) : path;
        }

        public InetAddress getAddress() {
            return this.socket == null ? null : this.socket.getInetAddress();
        }

        public String getHost() {
            return this.host;
        }

        public int getPort() {
            return this.port;
        }

        public InputStream openInput() throws IOException {

            // The socket connects lazily here, and again after close or a lost connection. Either
            // case may throw ReconnectException.
            if (this.socket == null || !this.socket.isConnected()) {
                this.reconnect();
            }

            return this.input;
        }

        public OutputStream openOutput() throws IOException {

            if (this.socket == null || !this.socket.isConnected()) {
                this.reconnect();
            }

            return this.output;
        }

        public void close() {

            if (this.socket != null) {
                NetUtil.closeQuietly(this.socket, this.input, this.output);

                this.input = null;
                this.output = null;
                this.socket = null;
            }
        }

        public void reconnect() throws IOException {

            // Example: with reconnectCount at 5, the increment gives 6, which is above 5, so this
            // throws before a sixth attempt. A successful connect below resets the count to 0.
            if (++RtmptConnection.this.reconnectCount > 5) {
                throw new ReconnectException("Reconnection failure: server connection is lost");
            }

            this.close();

            InetSocketAddress addr = new InetSocketAddress(this.host, this.port);
            Proxy proxy = RtmptConnection.this.getProxy();
            // The request header is rebuilt on every reconnect. The last argument tells the
            // builder whether requests go through an HTTP proxy.
            RtmptConnection.this.requestHeader = HttpHeaders.buildHeaders(this.getHost(), this.getPort(), "application/x-fcs",
                "Shockwave Flash", proxy.type() == Proxy.Type.HTTP);
            // With an HTTP proxy, the socket connects directly to the proxy address with no proxy
            // of its own. The real host and port then travel in the path prefix.
            if (proxy.type() == Proxy.Type.HTTP) {
                addr = (InetSocketAddress) proxy.address();
                proxy = Proxy.NO_PROXY;
                this.prefix = "http://" + this.host + ":" + this.port;
            }

            // With an SSL context, the socket is an SslSocket built on a new client SSLEngine and
            // the connection's byte counter. In that case the proxy value is not passed to it.
            this.socket = this.sslContext == null ? new Socket(proxy) : new SslSocket(this.sslContext.createSSLEngine(),
                    (ByteCounter) RtmptConnection.this.getCounter());
            RtmptConnection.this.setupSocket(this.socket);
            this.socket.connect(addr, RtmptConnection.this.getConnectTimeout());

            this.input = RtmptConnection.this.wrapTunnelInput(this.socket.getInputStream());
            this.output = RtmptConnection.this.wrapTunnelOutput(this.socket.getOutputStream());

            RtmptConnection.this.reconnectCount = 0;
        }
    }

    /**
     * Set to null only by the Poller's close branch. Later calls through it then fail.
     */
    private Transport transport = null;
    private SendStream sendStream = null;

    private ScheduledExecutorService scheduler = null;
    private ScheduledFuture<?> pollFuture = null;
    private Poller poller = null;

    private boolean reuseSocket = true;
    private boolean pipelining = false;
    private String sessionId = null;
    /**
     * Incremented after each request is written, and placed in the path of the next idle, send or
     * close request.
     */
    private int sequence = 0;
    /**
     * In milliseconds. It is replaced from the first body byte of every response that has a body.
     */
    private int pollInterval = 100;
    /**
     * Raised by a response header flag. The next request then reconnects first and clears the
     * flag.
     */
    private boolean encrypted = false;
    private int reconnectCount = 0;
    private long nextIdleTime = 0;
    /**
     * True from the moment a request is written until a response header is read. It decides
     * whether the Poller may send again.
     */
    private boolean awaitingReply = false;

    private volatile boolean buffering = false;
    private volatile boolean closing = false;
    private final Object bufferLock = new Object();
    /**
     * Starts at 128 KiB and grows by doubling. It is read and written only under bufferLock.
     */
    private byte[] sendBuffer = new byte[131072];
    private volatile int buffered = 0;
    private byte[] requestHeader = null;
    private byte[] readBuffer = new byte[1024];
    /**
     * 16 KiB frame buffer, reused when the body plus 1024 bytes of room for headers fits in it.
     */
    private byte[] writeBuffer = new byte[64 * 256];

    public RtmptConnection(final ScheduledExecutorService scheduler, final Map<String, Object> params, final String host, final int port) {
        this(scheduler, params, null /* sslContext */, host, port);
    }

    public RtmptConnection(final ScheduledExecutorService scheduler, final Map<String, Object> params, final SSLContext sslContext,
            final String host, final int port) {

        // The scheme name depends only on whether an SSL context was supplied.
        super(sslContext == null ? "rtmpt" : "rtmps", params);

        this.transport = this.new SocketTransport(sslContext, host, port);

        this.scheduler = scheduler;
        this.sendStream = this.new SendStream();
    }

    private String readResponse(final byte[] buf) throws IOException {
        return this.readResponse(buf, 2000L);
    }

    private String readResponse(final byte[] buf, long timeout) throws IOException {

        // Example: 2000 ms becomes 100 checks, with 20 ms sleeps between them.
        timeout /= 20L; // 20ms quant timeout

        while (timeout > 0) {
            final InputStream in = this.transport.openInput();
            final int available = in.available();

            if (available > 0) {

                // Returns the body length taken from the response headers. A negative value, or
                // one larger than buf, is rejected before any body byte is read.
                final int len = HttpHeaders.readContentLength(in, this.readBuffer);
                if (len < 0 || len > buf.length) {
                    throw new IOException("Invalid response length: " + len);
                }
                in.read(buf, 0, len);

                // The body is trimmed, so a session id comes back without surrounding whitespace.
                return new String(buf, 0, len).trim();
            }

            Sleeper.sleepQuietly(20L);

            timeout--;
        }

        throw new IOException("Connection timeout expired!");
    }

    private void writeFrame(final OutputStream out, final String path, final byte[] b, final int off, final int len) throws IOException {

        // Example: len 15000 is below 16384 - 1024 = 15360, so writeBuffer is reused. For len
        // 15360, a new 16384-byte array is used.
        final byte[] buffer = len < (this.writeBuffer.length - 1024) ? this.writeBuffer : new byte[len + 1024];
        final ByteArrayOutputStream bout = new ByteArrayOutputStream(buffer);
        HttpHeaders.writeRequest(bout, path, this.requestHeader, len);

        bout.write(b, off, len);
        bout.flush();

        out.write(buffer, 0, bout.getWritten());
        out.flush();

        // Commands send a single placeholder byte, so only bodies longer than one byte count as
        // outgoing payload.
        if (len > 1) {
            this.countBytesOut(len);
        }
    }

    private void sendCommand(final String command) throws IOException {
        // Sends a body of length 1 taken from EMPTY at offset 0.
        this.sendWithRetry(command, EMPTY, 0, 1);
    }

    private void sendWithRetry(final String command, final byte[] b, final int off, final int len) throws IOException {

        // Reconnect socket connection if needed
        if (this.encrypted || !this.reuseSocket) {

            if (this.transport instanceof SocketTransport) {
                ((SocketTransport) this.transport).reconnect();
            }
            this.encrypted = false;
        }
        // 2000 / 250 gives 8 attempts, with a 250 ms wait and a reconnect after each failure. A
        // ReconnectException from reconnect leaves the loop at once.
        long timeout = 2000L / 250L;
        while (timeout > 0) {
            try {
                this.writeFrame(this.transport.openOutput(), this.transport.resolvePath(command), b, off, len);
                this.sequence++;
                this.awaitingReply = true;

                break;
            } catch (final Exception e) {
                if (!this.closing) { // Don't reconnect if closing

                    Sleeper.sleepQuietly(250L);

                    if (this.transport instanceof SocketTransport) {
                        ((SocketTransport) this.transport).reconnect();
                    }

                    timeout--;

                } else {
                    break;
                }
            }
        }
        // Reaching 0 means all 8 attempts failed. A break while closing leaves timeout above 0, so
        // no exception is thrown in that case.
        if (timeout == 0) {
            throw new IOException("Reconnection timeout is expired");
        }
    }

    private void sendData(final byte[] b, final int off, final int len) throws IOException {
        this.sendWithRetry(RtmptCommands.buildPath("send", this.sessionId, this.sequence), b, off, len);
    }

    private int readHeader(final InputStream proto) throws IOException {

        // The result holds the body length at index 0 and a nonzero encryption flag at index 1.
        final int[] resp = HttpHeaders.readHeaders(proto, this.readBuffer);
        final int len = resp[0];
        int toread = 0;
        if (len > 0) {
            this.pollInterval = RtmptCommands.toPollInterval(proto.read());
            this.encrypted = resp[1] == 0 ? false : true;
            // Example: body length 5 means one poll-interval byte followed by 4 data bytes, so 4
            // is returned. A length of 0 returns 0 and reads nothing.
            toread = len - 1; // Actual length is body length - 1
        }
        return toread;
    }

    private void sendIdent(final int b) throws IOException {
        this.sendCommand("/fcs/ident" + b);
    }

    private String handshake() throws IOException {
        // Both options are read from the connection parameters at every handshake. Reuse defaults
        // to on and pipelining to off.
        this.reuseSocket = NetUtil.optBoolean(this.getParams().get("rtmptReuseSocketConnection"), true);
        this.pipelining = NetUtil.optBoolean(this.getParams().get("rtmptPipelining"), false);
        try {
            final byte[] buf = new byte[4096];

            if (this.needsIdent()) {
                this.sendIdent(2);
                this.readResponse(buf);
            }

            this.sendOpen();
            // The sequence starts at 0 once the session id is known. The idle request below then
            // uses sequence 0.
            this.sessionId = this.readResponse(buf);
            this.sequence = 0;

            this.sendIdle();
            this.readResponse(buf);

            // Resets the interval to the value for poll byte 1 and sets the first idle deadline
            // from it.
            this.pollInterval = RtmptCommands.toPollInterval(1);

            this.nextIdleTime = NetUtil.nowMillis() + this.pollInterval;

            return this.sessionId;

        } catch (final Throwable t) {
            NetUtil.reportError(this.getHost(), this.getPort(), t);

            return null;
        }
    }

    private void sendOpen() throws IOException {
        this.sendCommand("/open/1");
    }

    private void sendIdle() throws IOException {
        this.sendCommand(RtmptCommands.buildPath("idle", this.sessionId, this.sequence));
    }

    private void sendClose() throws IOException {
        this.sendCommand(RtmptCommands.buildPath("close", this.sessionId, this.sequence));
    }

    @Override
    public String getHost() {
        return this.transport.getHost();
    }

    @Override
    public void connect(final RtmpConnection.ConnectionListener listener) throws IOException {

        if (this.handshake() == null) {
            throw new IOException("RTMPT handshake failed");
        }
        this.poller = new Poller(listener, this.transport.getAddress());
    }

    @Override
    public int getPort() {
        return this.transport.getPort();
    }

    @Override
    public void start() {
        if (this.getParams().get("__use_encryption__") != null) {
            this.poller.setDecryptor((Rc4Cipher) this.getParams().get("__encryption_in__"));
            this.sendStream.setEncryptor((Rc4Cipher) this.getParams().get("__encryption_out__"));
        }
        // The scheduled rate comes from getPollInterval. The Poller applies the server-driven
        // pollInterval itself through nextIdleTime. Buffering is turned on only after scheduling,
        // so later writes are held for the Poller.
        this.pollFuture = this.scheduler.scheduleAtFixedRate(this.poller, 0L, this.getPollInterval(), TimeUnit.MILLISECONDS);
        this.buffering = true;
        this.awaitingReply = false;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // Each call returns a new ReceiveStream with its own pending count.
        return this.new ReceiveStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return this.sendStream;
    }

    @Override
    public void close() {
        // Teardown happens on the next Poller run. Until then, writes are still buffered.
        this.closing = true;
    }
}
