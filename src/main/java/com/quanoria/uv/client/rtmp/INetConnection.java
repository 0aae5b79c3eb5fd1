package com.quanoria.uv.client.rtmp;

import com.quanoria.uv.ObjectEncoding;
import com.quanoria.uv.ProtocolLayerInfo;
import com.quanoria.uv.Responder;

import java.util.Map;

/**
 * RTMP net connection.
 */
public interface INetConnection {

    /** Events. */

    /**
     * NetStatusEvent constant that defines the value of the {@code code}
     * property of the event object for a {@code netStatus} event.
     */
    public static final String CONNECT_SUCCESS =
        "NetConnection.Connect.Success";

    /**
     * NetStatusEvent constant that defines the value of the {@code code}
     * property of the event object for a {@code netStatus} event.
     */
    public static final String CONNECT_REJECTED =
        "NetConnection.Connect.Rejected";

    /**
     * NetStatusEvent constant that defines the value of the {@code code}
     * property of the event object for a {@code netStatus} event.
     */
    public static final String CONNECT_FAILED =
        "NetConnection.Connect.Failed";

    /**
     * NetStatusEvent constant that defines the value of the {@code code}
     * property of the event object for a {@code netStatus} event.
     */
    public static final String CONNECT_INVALID_APPLICATION =
        "NetConnection.Connect.InvalidApp";

    /**
     * NetStatusEvent constant that defines the value of the {@code code}
     * property of the event object for a {@code netStatus} event.
     */
    public static final String CONNECT_APPSHUTDOWN =
        "NetConnection.Connect.AppShutdown";

    /**
     * NetStatusEvent constant that defines the value of the {@code code}
     * property of the event object for a {@code netStatus} event.
     */
    public static final String CONNECT_CLOSED =
        "NetConnection.Connect.Closed";

    /**
     * NetStatusEvent constant that defines the value of the {@code code}
     * property of the event object for a {@code netStatus} event.
     */
    public static final String CONNECT_BANDWIDTH =
        "NetConnection.Connect.Bandwidth";

    /**
     * NetStatusEvent constant that defines the value of the {@code code}
     * property of the event object for a {@code netStatus} event.
     */
    public static final String CONNECT_INACTIVITY_TIMEOUT =
        "NetConnection.Connect.InactivityTimeout";

    /**
     * NetStatusEvent constant that defines the value of the {@code code}
     * property of the event object for a {@code netStatus} event.
     */
    public static final String CALL_FAILED =
        "NetConnection.Call.Failed";

    /**
     * NetStatusEvent constant that defines the value of the {@code code}
     * property of the event object for a {@code netStatus} event.
     */
    public static final String CALL_BADVERSION =
        "NetConnection.Call.BadVersion";

    /** Proxy types. */

    /**
     * Explicitly specifies that no HTTP tunneling should be used.
     */
    public static final String PROXY_TYPE_NONE = "none";

    /**
     * Automatically negotiates with the player to determine the best transport
     * method.
     */
    public static final String PROXY_TYPE_BEST = "best";

    /**
     * Explicitly specifies that RTMP data should be encapsulated within HTTP
     * POST requests.
     */
    public static final String PROXY_TYPE_HTTP = "HTTP";

    /**
     * RTMP data uses the CONNECT method to connect to a proxy.
     */
    public static final String PROXY_TYPE_CONNECT = "CONNECT";

    /**
     * {@link INetConnection} configuration keys.
     */
    public static class Configuration {

        /**
         * Logger.
         */
        public static final String LOGGER = "logger";

        /**
         * String containing the URL of the web page in which the media
         * using the {@link NetStream} object is playing.
         */
        public static final String PAGE_URL = "pageUrl";

        /**
         * Proxy.
         */
        public static final String PROXY = "proxy";

        /**
         * String containing three numbers separated by commas. The first number
         * is the Flash Player version major number; the second number is the
         * Flash Player version minor number; the third number is the Flash
         * Player version build number. For example: {@code WIN 8,0,15,0}.
         */
        public static final String FLASH_VER = "flashVer";

        /**
         * String containing a relative or absolute URL to the SWF file of the
         * media being played using the {@link NetStream} object.
         */
        public static final String SWF_URL = "swfUrl";

        /**
         * Whether a proxy is used.
         */
        public static final String FPAD = "fpad";

        /**
         * Video function.
         */
        public static final String VIDEO_FUNCTION = "videoFunction";

        /**
         * Number. The size, in bytes, of the SWF file for the media you are
         * playing. If the SWF file is compressed, this value should be the size
         * of the uncompressed file.
         */
        public static final String SWF_SIZE = "swfSize";

        /**
         * String containing a 64-character hex {@code String} - the 256-bit,
         * SHA-256 hash value of the uncompressed ABC block of the player SWF
         * file whose length is given by {@code SWF_SIZE}.
         */
        public static final String SWF_HASH = "swfHash";

        /**
         * Number. The size, in bytes, of the buffer for auto-allocated sockets
         * for the receive buffer on the client.
         */
        public static final String RECEIVE_BUFFER_SIZE = "rcvBufSize";

        /**
         * Number. The size, in bytes, of the buffer for auto-allocated sockets
         * for the send buffer on the client.
         */
        public static final String SEND_BUFFER_SIZE = "sndBufSize";

        //
        // network-specific
        //

        /**
         * Window acknowledgement size.
         */
        public static final String WINDOW_ACKNOWLEDGEMENT_SIZE = "windowAcknowledgementSize";

        /**
         * Max RTMP packet size.
         */
        public static final String MAX_RTMP_PACKET_SIZE = "maxRtmpPacketSize";

        /**
         * Object creator.
         */
        public static final String OBJECT_CREATOR = "objectCreator";

        /**
         * Method invoker.
         */
        public static final String METHOD_INVOKER = "methodInvoker";

        //
        // Flash Media Server-specific
        //

        /**
         * Number in hex format (between 00 and FF, inclusive) specifying
         * supported audio codecs.
         */
        public static final String AUDIO_CODECS = "audioCodecs";

        /**
         * Number in hex format (between 00 and FF, inclusive) specifying
         * supported video codecs.
         */
        public static final String VIDEO_CODECS = "videoCodecs";

        /**
         * Specifies capabilities.
         */
        public static final String CAPABILITIES = "capabilities";

        //
        // RTMP transport
        //

        /**
         * I/O timeout.
         */
        public static final String IO_TIMEOUT = "IOTimeout";

        /**
         * Socket connect timeout in milliseconds.
         */
        public static final String SOCKET_CONNECT_TIMEOUT = "socketConnectTimeout";    // in ms

        /**
         * Handshake timeout in milliseconds.
         */
        public static final String HANDSHAKE_TIMEOUT = "handshakeTimeout";    // in ms

        /**
         * Maximum upload bandwidth in kilobits/s (for RTMP).
         */
        public static final String MAX_UPLOAD_BANDWIDTH = "maxUploadBandwidth";

        /**
         * Chunk size.
         */
        public static final String CHUNK_SIZE = "chunkSize";

        //
        // Socket
        //

        /**
         * Overrides bind address (local/listener) setting.
         */
        public static final String SOCKET_BIND_ADDRESS = "socketBindAddress";

        /**
         * Enable socket configuration options.
         */
        public static final String SOCKET_ENABLE_CONFIGURATION = "socketEnableConfiguration";

        /**
         * Disables Nagle's algorithm on the socket if set to {@code true}.
         */
        public static final String SOCKET_TCP_NO_DELAY = "socketTcpNoDelay";

        /**
         * Overrides socket receive buffer size.
         */
        public static final String SOCKET_SO_RCVBUF = "socketSoRcvBuf";

        /**
         * Overrides socket send buffer size.
         */
        public static final String SOCKET_SO_SNDBUF = "socketSoSndBuf";

        /**
         * Overrides default IP traffic class of the {@link java.net.Socket}
         * object.
         */
        public static final String SOCKET_TRAFFIC_CLASS = "socketTrafficClass";

        //
        // RTMPT (Reliable Transport Multiplexed Tunneling)
        //

        /**
         * Enables the FCS ident request for RTMPT connections.
         */
        public static final String RTMPT_ENABLE_FCS_IDENT = "rtmptEnableFcsIdent";

        /**
         * Reuse socket connection.
         */
        public static final String RTMPT_REUSE_SOCKET_CONNECTION = "rtmptReuseSocketConnection";

        /**
         * Use {@link java.net.HttpURLConnection} instead of raw sockets.
         */
        public static final String RTMPT_USE_HTTP_URL_CONNECTION = "rtmptUseHttpUrlConnection";

        /**
         * Use HTTP request/response pipelining (HTTP/1.1 feature).
         */
        public static final String RTMPT_PIPELINING = "rtmptPipelining";

        /**
         * @deprecated
         */
        @Deprecated
        public static final String RTMPT_WAIT_FOR_RESPONSE = "rtmptWaitForResponse";

        //
        // RTMPS
        //

        /**
         * If set to {@code true}, RTMPS is based on a plain RTMP connection.
         */
        public static final String RTMPS_BASED_ON_RTMP = "rtmpsBasedOnRtmp";

        /**
         * The {@link javax.net.ssl.SSLContext} instance to use in order to
         * establish an RTMPS connection.
         */
        public static final String RTMPS_SSL_CONTEXT = "rtmpsSSLContext";

        // NetStream-specific

        /**
         * If set to {@code true}, then this flag would set first media
         * frame timestamp to zero.
         */
        public static final String SET_FIRST_MEDIA_FRAME_RTIME_TO_ZERO = "setFirstMediaFrameRtimeToZero";

        /**
         * Timeout in milliseconds while waiting for a stream to be created.
         */
        public static final String CREATE_STREAM_TIMEOUT = "createStreamTimeout";    // in ms

        /**
         * Idle time in milliseconds after which the connection counts as inactive.
         */
        public static final String INACTIVITY_TIMEOUT = "inactivityTimeout";    // in ms

        /**
         * Time in milliseconds without media data after which a timeout applies.
         */
        public static final String MEDIA_DATA_TIMEOUT = "mediaDataTimeout";    // in ms

        /**
         * Flag that turns on events for acknowledgements.
         */
        public static final String ENABLE_ACKNOWLEDGEMENT_EVENT_NOTIFICATION = "enableAcknowledgementEventNotification";

        /**
         * Flag that turns on an event when the inactivity timeout fires.
         */
        public static final String ENABLE_INACTIVITY_TIMEOUT_EVENT_NOTIFICATION = "enableInactivityTimeoutEventNotification";

        /**
         * Flag that turns on an event when the media data timeout fires.
         */
        public static final String ENABLE_MEDIA_DATA_TIMEOUT_EVENT_NOTIFICATION = "enableMediaDataTimeoutEventNotification";

        /**
         * Flag that keeps absolute media timestamps.
         */
        public static final String ENABLE_MEDIA_STREAM_ABSOLUTE_TIMESTAMP = "enableMediaStreamAbsoluteTimestamp";

        /**
         * Size of the stream buffer.
         */
        public static final String STREAM_BUFFER_SIZE = "streamBufSize";

        /**
         * The constructor is protected, so the class only holds key constants. Subclasses can
         * extend it with more keys, but it cannot be created freely from outside.
         */
        protected Configuration() {
        }

    }

    /**
     * Default object encoding for new connections.
     */
    public static final ObjectEncoding defaultObjectEncoding = ObjectEncoding.AMF3;

    /**
     * Adds an event listener.
     *
     * @param listener
     *            listener to add
     */
    public abstract void addEventListener(IListener listener);

    /**
     * Adds a header to a connection that is sent to the server with all
     * calls.
     *
     * @param name
     *            name
     * @param mustUnderstand
     *            the header's requirement. Determines whether the server must
     *            understand and process this header object.
     * @param data
     *            data sent with the request
     */
    public abstract void addHeader(
        String name,
        boolean mustUnderstand,
        Object data);

    /**
     * Calls a command or method on <i>Flash Media Server</i> or on an
     * application server running <i>Flash Remoting</i>.
     *
     * @param command
     *            command
     * @param responder
     *            an object with a {@code result} method that will be called
     *            when an object has been returned from the called method
     * @param arguments
     *            arguments
     */
    public abstract void call(
        String command,
        Responder responder,
        Object...arguments);

    /**
     * Returns a default object to use for callbacks functions on the client.
     * When a {@link NetConnection} object invokes a callback function, it looks
     * for the function on the specified client object. If this property isn't
     * specified, the client defaults to the {@link NetConnection} object itself.
     *
     * @return client
     */
    public abstract Object client();

    /**
     * Sets a default object to use for callbacks functions on the client.
     * When a {@link NetConnection} object invokes a callback function, it looks
     * for the function on the specified client object. If this property isn't
     * specified, the client defaults to the {@link NetConnection} object itself.
     *
     * @param client
     *            client to set
     */
    public abstract void client(Object client);

    /**
     * Closes the connection that was opened locally or to the server.
     * This method also stops (disconnects) any video or audio being streamed
     * over the connection.
     */
    public abstract void close();

    /**
     * Connects to the specified {@code uri}.
     *
     * @param uri
     *            URI to connect to
     * @param arguments
     *            additional data (arguments). If you are connecting to
     *            Flash Media Server, and you are already connected to a server
     *            application instance over RTMP, then {@code arguments}
     *            should represent the name of the server application instance.
     *            If you are currently connected over RTMP to a server without
     *            specifying a server application instance name, than
     *            {@code arguments} should be set to {@code null} or
     *            omitted.
     */
    public abstract void connect(String uri, Object... arguments);

    /**
     * Indicates whether this {@link INetConnection} instance is connected
     * to a server.
     *
     * @return {@code true} if this NetConnection object is connected to a
     * server through a persistent connection; {@code false} otherwise
     */
    public abstract boolean connected();

    /**
     * If the HTTP protocol is used, returns a string that indicates the
     * proxy type.
     *
     * @return proxy type
     */
    public abstract String connectedProxyType();

    /**
     * Returns the configuration of this {@link INetConnection} instance.
     *
     * @return configuration
     */
    public abstract Map<String, Object> configuration();

    /**
     * Creates a stream object.
     *
     * @return stream
     */
    public abstract INetStream createNetStream();

    /**
     * Creates a shared object.
     *
     * @param name shared object name
     * @param persistent enable/disable persistence
     * @return shared object
     */
    public abstract ISharedObject createSharedObject(
        String name,
        boolean persistent);

    /**
     * Returns information about the underlying network layer.
     *
     * @return information about the underlying network layer
     */
    public abstract ProtocolLayerInfo getInfo();

    /**
     * Returns the size, in bytes, of the buffer for auto-allocated sockets for
     * sending video, audio, and data to the remote server.
     *
     * @return  for outgoing connections, number of bytes
     */
    public abstract int getUploadBufferSize();

    /**
     * Returns the object encoding (AMF version) for this {@link NetConnection}
     * object.
     * <p>ActionScript 3.0 introduced a new framework for object encoding. When
     * you use the ActionScript 3.0 encoding, you can take advantage of several
     * new features, including features that allow data to be encoded more
     * efficiently, and features that enable you to serialize ActionScript
     * classes and share them between ActionScript and Java running in Flash
     * Media Server.
     *
     * @return object encoding
     */
    public abstract ObjectEncoding objectEncoding();

    /**
     * Sets the object encoding (AMF version) for this {@link NetConnection}
     * object. Local SharedObject objects inherit their client's
     * objectEncoding value. Remote SharedObject objects inherit their
     * NetConnection's objectEncoding value. This property can only be set
     * before {@link #connect(String, Object...)} is called.
     * <p>ActionScript 3.0 introduced a new framework for object encoding. When
     * you use the ActionScript 3.0 encoding, you can take advantage of several
     * new features, including features that allow data to be encoded more
     * efficiently, and features that enable you to serialize ActionScript
     * classes and share them between ActionScript and Java running in Flash
     * Media Server.
     *
     * @param objectEncoding
     *            object encoding to set
     */
    public abstract void objectEncoding(ObjectEncoding objectEncoding);

    /**
     * Returns the connection method that used by the
     * {@link #connect(String, Object...)} method to make the connection.
     * The possible values are:
     * <ul>
     * <li>{@code "none"} - RTMP</li>
     * <li>{@code "CONNECT"} - Use the {@code HTTP CONNECT}
     * method to traverse through an HTTP/HTTPS proxy</li>.
     * <li>{@code "HTTP"} - Use the RTMPT protocol</li>
     * </ul>
     *
     * @return proxy type
     */
    public abstract String proxyType();

    /**
     * Sets the connection method that used by the
     * {@link #connect(String, Object...)} method to make the connection.
     * The possible values are:
     * <ul>
     * <li>{@code "none"} - RTMP</li>
     * <li>{@code "HTTP"} - Use the RTMPT protocol</li>
     * <li>{@code "CONNECT"} - Use the {@code HTTP CONNECT}
     * method to traverse through an HTTP/HTTPS proxy</li>
     * <li>{@code "best"} - Determine the best transport method by
     * communicating with the server</li>
     * </ul>
     *
     * @param proxyType
     *            proxy type to set
     */
    public abstract void proxyType(String proxyType);

    /**
     * Removes the specified listener.
     *
     * @param listener
     *            listener to remove
     */
    public abstract void removeEventListener(IListener listener);

    /**
     * Sets the maximum upload bandwidth in kilobits/s that current node can use.
     *
     * @param maxUploadBandwidth
     *            maximum upload bandwidth
     */
    public abstract void setMaxUploadBandwidth(int maxUploadBandwidth);

    /**
     * Returns the URI passed to the {@link #connect(String, Object...)} method.
     *
     * @return URI
     */
    public abstract String uri();

    /**
     * Indicates whether TLS is used over the connection.
     *
     * @return {@code true} if TLS is used, {@code false} otherwise
     */
    public abstract boolean usingTLS();


    /**
     * {@link INetConnection} event listener.
     */
    static interface IListener {

        /**
         * Handle {@code netStatus} event.
         *
         * @param connection
         *            connection that generated the event
         * @param info
         *            {@code netStatus} event object property
         */
        public abstract void onNetStatus(
            INetConnection connection,
            Map<String, Object> info);

        /**
         * Handle {@code asyncError} event.
         *
         * @param connection
         *            connection that generated the event
         * @param type
         *            type of the {@code asyncError} event
         * @param cause
         *            cause of an error
         */
        public abstract void onAsyncError(
            INetConnection connection,
            String type,
            Exception cause);

        /**
         * Handle {@code ioError} event.
         *
         * @param connection
         *            connection that generated the event
         * @param text
         *            text of the {@code ioError} event
         */
        public abstract void onIOError(
            INetConnection connection,
            String text);

        /**
         * Handle {@code securityError} event.
         *
         * @param connection
         *            connection that generated the event
         * @param text
         *            text of the {@code securityError} event
         */
        public abstract void onSecurityError(
            INetConnection connection,
            String text);

    }

    /**
     * This adapter implements every callback as a no-op. Subclasses override only the events they
     * care about.
     */
    class ListenerAdapter implements IListener {

        /**
         * netStatus events are ignored by default.
         */
        @Override
        public void onNetStatus(
            final INetConnection connection,
            final Map<String, Object> info) {}

        /**
         * Asynchronous errors are ignored by default, so they are lost unless a subclass overrides
         * this.
         */
        @Override
        public void onAsyncError(
            final INetConnection connection,
            final String type,
            final Exception cause) {}

        /**
         * I/O errors are ignored by default.
         */
        @Override
        public void onIOError(
            final INetConnection connection,
            final String text) {}

        /**
         * Security errors are ignored by default.
         */
        @Override
        public void onSecurityError(
            final INetConnection connection,
            final String text) {}

    }

}
