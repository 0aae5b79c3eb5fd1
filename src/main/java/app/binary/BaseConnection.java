package app.binary;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Proxy;
import java.net.Socket;
import java.util.Map;

/**
 * Base of the transports: their settings, the shared byte counter and the helpers they use, and
 * the {@link RtmpConnection} view of them.
 */
public abstract class BaseConnection implements RtmpConnection {

    /** One-byte body of the RTMPT commands that carry no data. */
    protected static final byte[] EMPTY = { 0 };

    /** Milliseconds between two polls of the transport. */
    private static final int POLL_INTERVAL = 10;

    private final String name;
    private final Map<String, Object> params;
    private final ByteCounter counter = new ByteCounter();
    private int state = 0;

    public BaseConnection(final String name, final Map<String, Object> params) {
        this.name = name;
        this.params = params;
    }

    public abstract String getHost();

    public abstract int getPort();

    /** Opens the transport; the listener then gets its connect, data and disconnect events. */
    public abstract void connect(ConnectionListener listener) throws IOException;

    public abstract InputStream getInputStream() throws IOException;

    public abstract OutputStream getOutputStream() throws IOException;

    protected Map<String, Object> getParams() {
        return params;
    }

    protected BandwidthMonitor getCounter() {
        return counter;
    }

    protected Proxy getProxy() {
        return NetUtil.toProxy(params.get("proxy"));
    }

    protected int getConnectTimeout() {
        return NetUtil.optInt(params.get("socketConnectTimeout"), 10000);
    }

    protected int getPollInterval() {
        return POLL_INTERVAL;
    }

    protected boolean needsIdent() {
        return NetUtil.optBoolean(params.get("rtmptEnableFcsIdent"), false);
    }

    /** Applies the socket settings of the configuration. */
    protected void setupSocket(final Socket socket) throws IOException {
        socket.setSoTimeout(NetUtil.optInt(params.get("IOTimeout"), 50) * 1000);
        if (NetUtil.optBoolean(params.get("socketEnableConfiguration"), false)) {
            socket.setTcpNoDelay(NetUtil.optBoolean(params.get("socketTcpNoDelay"), true));
            final int rcv = NetUtil.optInt(params.get("socketSoRcvBuf"), -1);
            if (rcv > 0) {
                socket.setReceiveBufferSize(rcv);
            }
            final int snd = NetUtil.optInt(params.get("socketSoSndBuf"), -1);
            if (snd > 0) {
                socket.setSendBufferSize(snd);
            }
            final int tc = NetUtil.optInt(params.get("socketTrafficClass"), -1);
            if (tc >= 0) {
                socket.setTrafficClass(tc);
            }
            if (params.get("socketBindAddress") != null) {
                socket.bind(NetUtil.toSocketAddress(params.get("socketBindAddress")));
            }
        }
    }

    /** Counts the bytes read through the stream. */
    protected InputStream wrapInput(final InputStream in) {
        return counter.new CountingInputStream(in);
    }

    protected OutputStream wrapOutput(final OutputStream out) {
        return counter.new CountingOutputStream(out);
    }

    /** Counts reads only; the tunnel counts the payload bytes itself. */
    protected InputStream wrapTunnelInput(final InputStream in) {
        return counter.new SecondaryInputStream(in);
    }

    protected OutputStream wrapTunnelOutput(final OutputStream out) {
        return counter.new SecondaryOutputStream(out);
    }

    protected void countBytesIn(final long count) {
        counter.countInput(count);
    }

    protected void countBytesOut(final long count) {
        counter.countOutput(count);
    }

    @Override
    public BandwidthMonitor getTrafficMonitor() {
        return counter;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setListener(final ConnectionListener listener) throws IOException {
        connect(listener);
        state = 1;
    }

    @Override
    public InputStream openInput() throws IOException {
        return getInputStream();
    }

    @Override
    public OutputStream openOutput() throws IOException {
        return getOutputStream();
    }

    /** 0 before the transport is open, 1 after. */
    @Override
    public int getState() {
        return state;
    }

    @Override
    public Map<String, Object> getInfo() {
        return params;
    }
}
