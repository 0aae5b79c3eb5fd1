/*
 * Checks the licence key, then opens an RTMP session through a transport chosen by the URL scheme
 * and hands it to an RtmpChannel, which carries calls, streams and shared objects. The channel
 * reports connection events to ConnectionListener, which keeps the connected flag and passes each
 * event on to this object's listeners. A failure before the channel exists is reported on the
 * executor as NetConnection.Connect.Failed. Each connect builds a new channel and close drops it,
 * so call, getInfo and getUploadBufferSize only act between the two. NetStream and SharedObject
 * use sharedObjectChannel, which is first set by connect.
 */
package com.quanoria.uv.client.rtmp;

import app.binary.AbstractNetConnection;
import app.binary.Channel;
import app.binary.ConnectParamsBuilder;
import app.binary.DelegatingConnectionFactory;
import app.binary.DigestVerifier;
import app.binary.RtmpChannel;
import app.binary.RtmpConnection;

import com.quanoria.logger.ILogger;
import com.quanoria.uv.ProtocolLayerInfo;
import com.quanoria.uv.Responder;
import com.quanoria.uv.UrlInfo;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * A connection to an RTMP server (rtmp, rtmps, rtmpe, rtmpt, rtmpte URLs). Events are delivered on
 * the executor; the transport polls on the scheduler. Connecting needs the licence key given to
 * {@link License#setKey}.
 */
public final class NetConnection extends AbstractNetConnection {

    /** Byte order of the verifier's packed messages. */
    private static final int[] MESSAGE_BYTE_ORDER = { 0, 1, 2, 3, 4, 5, 6, 7 };

    /** Product and version the key must be issued for, from {@link License#getProductVersion}. */
    private static final int PRODUCT = 10;
    /**
     * The product and version numbers that verifyHeader checks the key against.
     */
    private static final int VERSION = 1;

    /** Shortest key the verifier can read. */
    private static final int MIN_KEY_LENGTH = 23;

    /**
     * Static, so one key serves every connection in the process; volatile, so a key set on one
     * thread is seen by connect on another. It stays null until setLicenseKey is called.
     */
    private static volatile byte[] licenseKey = null;

    /** The channel carrying this connection's streams and shared objects. */
    public Channel sharedObjectChannel = null;

    /**
     * Runs event dispatch, including the report made by fail.
     */
    private final ExecutorService executor;
    private final ScheduledExecutorService scheduler;
    /**
     * Set only between a connect that gets past the licence check and the next close.
     */
    private RtmpChannel channel = null;
    /**
     * Written by ConnectionListener and by close, and read by connected() from any thread, hence
     * volatile.
     */
    private volatile boolean connected = false;
    private boolean tunneled = false;
    private boolean secure = false;

    /**
     * Passes null for all three, so both executors get their default single daemon threads.
     */
    public NetConnection() {
        this(null, null, null);
    }

    public NetConnection(final Map<String, Object> configuration, final ExecutorService executor, final ScheduledExecutorService scheduler) {
        super(configuration);
        // Daemon threads, so these default executors do not keep the JVM running on their own.
        this.executor = executor != null ? executor : Executors.newSingleThreadExecutor(daemon("dispatcher"));
        this.scheduler = scheduler != null ? scheduler : Executors.newSingleThreadScheduledExecutor(daemon("io"));
    }

    /**
     * Keeps whatever the channel's thread factory sets up for each thread and only marks the
     * thread as daemon.
     */
    private static ThreadFactory daemon(final String name) {
        final ThreadFactory factory = RtmpChannel.createThreadFactory(name);
        return new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable r) {
                final Thread t = factory.newThread(r);
                t.setDaemon(true);
                return t;
            }
        };
    }

    /** Sets the licence key (one nibble per byte, as {@link License#setKey} decodes it). */
    public static void setLicenseKey(final byte[] key) {
        // Cloned, so later changes to the caller's array do not alter the key in use; null clears
        // the key.
        licenseKey = key == null ? null : key.clone();
    }

    /** Throws the verifier's error unless the key set is valid. */
    private static void checkLicense() {
        final byte[] key = licenseKey;
        // A missing or too-short key goes to the verifier's failure path before verifyHeader reads
        // the key.
        if (key == null || key.length < MIN_KEY_LENGTH) {
            DigestVerifier.throwFailure(MESSAGE_BYTE_ORDER, 0x10);
        }
        DigestVerifier.verifyHeader(key, PRODUCT, VERSION, MESSAGE_BYTE_ORDER);
    }

    @Override
    public void connect(final String uri, final Object... arguments) {
        // close then drops the channel from any earlier connect before a new one is built.
        super.connect(uri, arguments);
        close();
        try {
            // Checked on every connect, so clearing the key stops new connections but not one
            // already made.
            checkLicense();
            final String scheme = uri.substring(0, Math.max(0, uri.indexOf(':'))).toLowerCase();
            secure = scheme.equals("rtmps");
            tunneled = scheme.startsWith("rtmpt");
            // Default ports: 443 for rtmps, 80 for rtmpt and rtmpte, and 1935 for anything else,
            // including rtmpe.
            final UrlInfo url = UrlInfo.parseUrl(uri, secure ? 443 : tunneled ? 80 : 1935);
            final RtmpConnection session = new DelegatingConnectionFactory(scheduler).connect(scheme, url.host, url.port, configuration());
            channel = new RtmpChannel();
            channel.setExecutor(executor);
            channel.setLogger((ILogger) configuration().get("logger"));
            // Set before the channel connects. Unlike channel, close leaves this field set.
            sharedObjectChannel = channel;
            channel.connect(this, session, url.getUrlWithoutAuthorization(), url.getApp(), new ConnectionListener(), arguments);
        } catch (final RuntimeException e) {
            fail(e.getMessage());
        }
    }

    /** Reports a failed connect the way the channel does: NetConnection.Connect.Failed. */
    private void fail(final String message) {
        // Posted to the executor, so the failure arrives as an event like the channel's own.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                dispatchNetStatus(ConnectParamsBuilder.errorMessage("NetConnection.Connect.Failed", message));
            }
        });
    }

    @Override
    public boolean connected() {
        return connected;
    }

    @Override
    public void call(final String command, final Responder responder, final Object... arguments) {
        // With no channel, the call is dropped and the responder gets no answer.
        if (channel != null) {
            channel.callRemote(command, responder, arguments);
        }
    }

    @Override
    public void close() {
        // The field is cleared before the old channel gets onUpdate(null), so call and getInfo see
        // no channel from this point on.
        final RtmpChannel c = channel;
        channel = null;
        connected = false;
        if (c != null) {
            c.onUpdate(null);
        }
    }

    @Override
    public INetStream createNetStream() {
        return new NetStream(this);
    }

    @Override
    public ISharedObject createSharedObject(final String name, final boolean persistent) {
        // Built on sharedObjectChannel, not on channel.
        return new SharedObject(sharedObjectChannel, name, persistent);
    }

    @Override
    public ProtocolLayerInfo getInfo() {
        return channel == null ? null : channel.getLayerInfo();
    }

    /** Bytes waiting to be sent. */
    @Override
    public int getUploadBufferSize() {
        return channel == null ? 0 : channel.getPendingCount();
    }

    @Override
    public void setMaxUploadBandwidth(final int maxUploadBandwidth) {
        // Only stored in the configuration. It can take effect only where the configuration is
        // read, such as by the session factory at the next connect.
        configuration().put("maxUploadBandwidth", maxUploadBandwidth);
    }

    /** RTMP carries no call headers; they belong to Flash Remoting over HTTP. */
    @Override
    public void addHeader(final String name, final boolean mustUnderstand, final Object data) {
        throw new UnsupportedOperationException("Headers are not supported over RTMP");
    }

    @Override
    public String connectedProxyType() {
        // Only tunneled connections (rtmpt, rtmpte) report the configured proxy type.
        return tunneled ? proxyType() : "none";
    }

    @Override
    public boolean usingTLS() {
        return secure;
    }

    /** The channel's connection events, passed on to this connection's listeners. */
    final class ConnectionListener extends Channel.NetStreamAdapter {
        @Override
        public void onNetStatus(final Map<String, Object> info) {
            // Success sets the flag and Closed, Failed and Rejected clear it. Any other code
            // leaves the flag as it is, and every event is still dispatched.
            final Object code = info.get("code");
            if ("NetConnection.Connect.Success".equals(code)) {
                connected = true;
            } else if ("NetConnection.Connect.Closed".equals(code) || "NetConnection.Connect.Failed".equals(code)
                    || "NetConnection.Connect.Rejected".equals(code)) {
                connected = false;
            }
            dispatchNetStatus(info);
        }

        @Override
        public void onIOError(final String message) {
            dispatchIOError(message);
        }
    }
}
