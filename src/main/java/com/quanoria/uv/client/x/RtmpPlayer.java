package com.quanoria.uv.client.x;

import app.binary.Sleeper;
import com.quanoria.logger.ILogger;
import com.quanoria.logger.support.Loggers;
import com.quanoria.uv.ObjectEncoding;
import com.quanoria.uv.ProtocolLayerInfo;
import com.quanoria.uv.Responder;
import com.quanoria.uv.client.rtmp.INetConnection;
import com.quanoria.uv.client.rtmp.INetStream;
import com.quanoria.uv.client.rtmp.IVideo;
import com.quanoria.uv.client.rtmp.NetConnection;
import com.quanoria.uv.client.rtmp.video.FlvVideo;
import com.quanoria.uv.invoker.IMethodInvoker;
import com.quanoria.uv.invoker.support.MethodInvoker;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.net.ssl.SSLContext;

/**
 * RTMP player. This class provides a simple high-level interface to
 * {@link NetConnection} and {@link INetStream} for playing a stream. It
 * handles disconnects with a limited number of reconnection attempts.
 * 
 * @see IListener
 * 
 */
public final class RtmpPlayer
{

    // ------------------------------------------------------------------------
    //
    // Inner classes
    //
    // ------------------------------------------------------------------------

    /**
     * Interface to methods for handling events associated with the player.
     */
    public static interface IListener
    {

        /**
         * Connect attempt failed.
         * 
         * @param info
         *            information object
         */
        void onConnectFailure(Map<String, Object> info);

        /**
         * Connection successfully started.
         * 
         * @param info
         *            information object
         */
        void onConnectStart(Map<String, Object> info);

        /**
         * Connection closed.
         * 
         * @param clean
         *            is this event initiated by user
         * @param info
         *            information object
         */
        void onDisconnect(boolean clean, Map<String, Object> info);

        /**
         * Unable to play stream.
         * 
         * @param info
         *            information object
         */
        void onPlayFailure(Map<String, Object> info);

        /**
         * Playback interruption started.
         * 
         * @param info
         *            information object
         */
        void onPlayInterruptionStart(Map<String, Object> info);

        /**
         * Playback interruption ended.
         * 
         * @param info
         *            information object
         */
        void onPlayInterruptionStop(Map<String, Object> info);

        /**
         * Stream playing started.
         * 
         * @param info
         *            information object
         */
        void onPlayStart(Map<String, Object> info);

        /**
         * Stream playing stopped.
         * 
         * @param info
         *            information object
         */
        void onPlayStop(Map<String, Object> info);

        /**
         * Playback timeout.
         * 
         * @param timeout
         *            timeout
         * @param notification
         *            notification number
         * @param info
         *            information object
         */
        void onPlayTimeout(int timeout, int notification, Map<String, Object> info);

    }

    /**
     * Events listener's empty adapter implementation.
     */
    public static class ListenerAdapter implements IListener
    {

        // ------------------------------------------------------------------------
        //
        // Implementation of IListener
        //
        // ------------------------------------------------------------------------

        /**
         * {@inheritDoc}
         */
        @Override
        public void onConnectFailure(Map<String, Object> info)
        {
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onConnectStart(Map<String, Object> info)
        {
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onDisconnect(boolean clean, Map<String, Object> info)
        {
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onPlayFailure(Map<String, Object> info)
        {
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onPlayInterruptionStart(Map<String, Object> info)
        {
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onPlayInterruptionStop(Map<String, Object> info)
        {
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onPlayStart(Map<String, Object> info)
        {
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onPlayStop(Map<String, Object> info)
        {
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onPlayTimeout(int timeout, int notification, Map<String, Object> info)
        {
        }

    }

    /**
     * {@link INetConnection} listener.
     */
    final class NetConnectionListener extends INetConnection.ListenerAdapter
    {

        // ----------------------------------------------------------------------
        //
        // Overridden methods of ListenerAdapter
        //
        // ----------------------------------------------------------------------

        /**
         * {@inheritDoc}
         */
        @Override
        public void onAsyncError(INetConnection conn, String error, Exception ex)
        {
            logger.log(1, "RtmpPlayer.NetConnection#onAsyncError", ex, error);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onIOError(INetConnection conn, String error)
        {
            logger.log(1, "RtmpPlayer.NetConnection#onIOError", null, error);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onNetStatus(INetConnection conn, Map<String, Object> info)
        {
            logger.log(1, "RtmpPlayer.NetConnection#onNetStatus", null, info);

            // Success and two call errors leave the connection running; any other code is treated
            // as a disconnect.
            final Object code = info.get("code");
            if ("NetConnection.Connect.Success".equals(code))
            {
                // onConnectStart fires only once per connect() call, even after reconnects.
                if (!connectSucceeded)
                {
                    listener.onConnectStart(info);
                }
                connectSucceeded = true;
            }
            else if ("NetConnection.Call.BadVersion".equals(code))
            {
                // ignore
            }
            else if ("NetConnection.Call.Failed".equals(code))
            {
                // ignore
            }
            else
            {
                lastStatus = info;
                // A disconnect not caused by close() marks playback as interrupted so the next
                // Play.Start is reported as a resume.
                interrupted = !closed;
                // This wakes the wait loops in connect(), which close the stream and connection.
                disconnected = true;
            }
        }

    }

    /**
     * {@link INetStream} listener.
     */
    final class NetStreamListener extends INetStream.ListenerAdapter
    {

        // ----------------------------------------------------------------------
        //
        // Overridden methods of ListenerAdapter
        //
        // ----------------------------------------------------------------------

        /**
         * {@inheritDoc}
         */
        @Override
        public void onNetStatus(INetStream stream, Map<String, Object> info)
        {
            logger.log(1, "RtmpPlayer.NetStream#onNetStatus", null, info);

            final Object code = info.get("code");
            if ("NetStream.Play.Start".equals(code))
            {
                // The offset is read on each start, including restarts after reconnection.
                timecodeOffset = parseTimecodeOffset(info);
                if (interrupted)
                {
                    listener.onPlayInterruptionStop(info);
                }
                else
                {
                    listener.onPlayStart(info);
                }
                // Any later Play.Start is reported as a fresh start until the next interruption.
                interrupted = false;
            }
            else if ("NetStream.Play.Stop".equals(code))
            {
                if (interrupted)
                {
                    listener.onPlayInterruptionStart(info);
                }
                else
                {
                    listener.onPlayStop(info);
                }
            }
            else if ("NetStream.Play.Failed".equals(code) || "NetStream.Play.StreamNotFound".equals(code))
            {
                // Failure is suppressed during an unexpected disconnect, because reconnection
                // retries play.
                if (!disconnected || closed)
                {
                    listener.onPlayFailure(info);
                }
            }
            else if ("NetStream.Play.MediaDataTimeout".equals(code))
            {
                // Both entries must be numbers here; a missing one throws NullPointerException.
                listener.onPlayTimeout(((Number) info.get("timeout")).intValue(), ((Number) info.get("notification")).intValue(), info);
            }
        }

    }

    // ------------------------------------------------------------------------
    //
    // Private constants
    //
    // ------------------------------------------------------------------------

    private static final Responder emptyResponder = new Responder()
    {

        @Override
        public void onResult(Object result)
        {
        }

        @Override
        public void onStatus(Map<String, Object> status)
        {
        }

    };

    // ------------------------------------------------------------------------
    //
    // Private variables
    //
    // ------------------------------------------------------------------------

    private ExecutorService executor = null;

    private ScheduledExecutorService scheduler = null;

    private IListener listener = null;

    private ILogger logger = null;

    private IMethodInvoker methodInvoker = null;

    private SSLContext sslContext = null;

    private ObjectEncoding objectEncoding = ObjectEncoding.AMF3;

    private int maxReconnectionAttempts = 3;

    /**
     * -1 is passed unchanged into the connection configuration.
     */
    private int streamBufferSize = -1;

    private FlvVideo flvVideo = null;

    private String streamName = null;

    private INetConnection netConnection = null;

    private INetStream netStream = null;

    /**
     * connect() sets this to -1 until Play.Start supplies a value.
     */
    private long timecodeOffset = 0;

    private volatile boolean connectSucceeded = false;

    private volatile boolean playRequested = false;

    private volatile boolean interrupted = false;

    private volatile boolean disconnected = false;

    /**
     * The player starts closed; connect() opens it and close() ends the loop.
     */
    private volatile boolean closed = true;

    private volatile Map<String, Object> lastStatus = null;

    // ------------------------------------------------------------------------
    //
    // Constructors
    //
    // ------------------------------------------------------------------------

    /**
     * Default constructor.
     */
    public RtmpPlayer()
    {
        this(null, null);
    }

    /**
     * Constructor.
     * 
     * @param executor
     *            executor for asynchronous operations
     * @param scheduler
     *            scheduler for scheduled operations
     */
    public RtmpPlayer(ExecutorService executor, ScheduledExecutorService scheduler)
    {
        this.executor = executor;
        this.scheduler = scheduler;

        // Null arguments install a no-op listener and null logger, so later calls need no null
        // checks.
        setListener(null);
        setLogger(null);
        setMethodInvoker(new MethodInvoker(""));
    }

    // ------------------------------------------------------------------------
    //
    // Private methods
    //
    // ------------------------------------------------------------------------

    /**
     * Parse value of <code>timecodeOffset</code> input information object
     * entry.
     * 
     * @param info
     *            information object
     * @return timecode offset
     */
    private long parseTimecodeOffset(Map<String, Object> info)
    {
        final Object o = info.get("timecodeOffset");
        final long offset;
        if (o == null)
        {
            offset = 0;
        }
        else if (o instanceof String)
        {
            final String s = (String) o;
            // A trailing "L" is stripped before parsing, for example "1234L" becomes 1234.
            if (s.endsWith("L"))
            {
                offset = Long.parseLong(s.substring(0, s.length() - 1)); // "...1234L"
            }
            else
            {
                offset = Long.parseLong(s);
            }
        }
        else if (o instanceof Number)
        {
            offset = ((Number) o).longValue();
        }
        else
        {
            offset = 0;
        }

        return offset;
    }

    // ------------------------------------------------------------------------
    //
    // Public methods
    //
    // ------------------------------------------------------------------------

    /**
     * Closes the connection. Playback stopped.
     */
    public void close()
    {
        close(null);
    }

    /**
     * Closes the connection. Playback stopped.
     * 
     * @param reason
     *            reason of connection closing
     */
    public void close(String reason)
    {
        // close() only sets flags; connect() notices them within about 100 ms and tears down.
        playRequested = false;
        closed = true;

        disconnected = true;
    }

    /**
     * Synchronously connects the player to the specified RTMP application.
     * 
     * @param url
     *            absolute url of the application to connect to
     * @param args
     *            optional parameter list
     */
    public void connect(String url, Object... args)
    {
        // -1 means no Play.Start has reported an offset for this connection yet.
        timecodeOffset = -1L;

        connectSucceeded = false;
        interrupted = false;
        disconnected = false;
        closed = false;

        lastStatus = null;

        // Executors created here are shut down at the end; supplied ones are left running.
        final ExecutorService _executor = (executor == null) ? Executors.newSingleThreadExecutor() : executor;
        final ScheduledExecutorService _scheduler = (scheduler == null) ? Executors.newSingleThreadScheduledExecutor() : scheduler;

        netConnection = new NetConnection(null, _executor, _scheduler);

        netConnection.configuration().put("inactivityTimeout", -1);
        netConnection.configuration().put("IOTimeout", 40);
        netConnection.configuration().put("rcvBufSize", 512 * 1024);
        netConnection.configuration().put("sndBufSize", 32 * 1024);
        netConnection.configuration().put("streamBufSize", streamBufferSize);
        netConnection.configuration().put("rtmpsSSLContext", sslContext);
        netConnection.configuration().put("rtmptPipelining", false);
        netConnection.configuration().put("enableMediaDataTimeoutEventNotification", true);
        netConnection.configuration().put("mediaDataTimeout", 3);
        netConnection.configuration().put("logger", logger);
        netConnection.configuration().put("methodInvoker", methodInvoker);

        netConnection.objectEncoding(objectEncoding);
        netConnection.addEventListener(new NetConnectionListener());

        int attempts = 0;

        // This blocks the caller until close() or until the attempts run out.
        while (!closed)
        {
            // Attempts count consecutive failures; a connection that reached the play loop resets
            // them to 0.
            if (attempts >= maxReconnectionAttempts)
            {
                break;
            }

            // This is cleared before each attempt so a failure from the previous one does not end
            // the new wait.
            disconnected = false;
            netConnection.connect(url, args);

            // This polls every 100 ms; there is no timeout besides a disconnect event.
            while (!netConnection.connected() && !disconnected)
            {
                Sleeper.sleepQuietly(100L);
            }

            if (disconnected) // connect failed
            {
                ++attempts;
                // This pause spaces out retries of a failed connect.
                Sleeper.sleepQuietly(1000L);
            }

            while (!disconnected)
            {
                // connect() waits here until play() is called.
                while (!disconnected && !playRequested)
                {
                    Sleeper.sleepQuietly(100L);
                }

                if (!disconnected)
                {
                    // A new stream is created for each play request, including after a stop and
                    // replay.
                    final INetStream ns = netConnection.createNetStream();
                    ns.addEventListener(new NetStreamListener());
                    ns.play(flvVideo, streamName);
                    netStream = ns;
                }

                while (!disconnected && playRequested)
                {
                    Sleeper.sleepQuietly(100L);
                }

                // The stream is closed both when the connection drops and when stop() clears
                // playRequested.
                if ((disconnected || !playRequested) && netStream != null)
                {
                    netStream.close();
                    netStream = null;
                }

                attempts = 0;
            }

            netConnection.close();
        }

        if (connectSucceeded)
        {
            // The clean flag is true only when close() ended the session.
            listener.onDisconnect(closed, lastStatus);
        }
        else
        {
            listener.onConnectFailure(lastStatus);
        }

        netConnection = null;

        // Shutdown runs on every exit, only for executors created here.
        if (_executor != executor)
        {
            _executor.shutdown();
        }
        if (_scheduler != scheduler)
        {
            _scheduler.shutdown();
        }
    }

    /**
     * Emulates unexpected disconnection.
     */
    public void emulateUnexpectedDisconnection()
    {
        // This takes the same path as an unexpected network status, so reconnection logic runs.
        interrupted = !closed;
        disconnected = true;
    }

    /**
     * Returns protocol layer information.
     * 
     * @return protocol layer information or <code>null</code> if there is no
     *         connection
     */
    public ProtocolLayerInfo getProtocolLayerInfo()
    {
        return (netConnection == null) ? null : netConnection.getInfo();
    }

    /**
     * Returns timecode offset of the played stream.
     * 
     * @return timecode offset
     */
    public long getTimecodeOffset()
    {
        return timecodeOffset;
    }

    /**
     * Requests playing of the given <code>stream</code> into the provided
     * <code>video</code> implementation.
     * 
     * @param stream
     *            stream name
     * @param video
     *            video data receiver
     */
    public void play(String stream, IVideo video)
    {
        streamName = stream;
        // This is consumed by connect() on the next stream creation.
        flvVideo = new FlvVideo(video);

        playRequested = true;
        interrupted = false;
    }

    /**
     * Requests playing of the given <code>stream</code> into the provided
     * <code>video</code> implementation and connects to the application.
     * 
     * @param url
     *            url to the application
     * @param stream
     *            stream name
     * @param video
     *            video data receiver
     * @param args
     *            optional parameter list
     */
    public void play(String url, String stream, IVideo video, Object... args)
    {
        play(stream, video);
        // play() goes first so the connect loop finds playRequested already set.
        connect(url, args);
    }

    /**
     * Sends message with no responder.
     * 
     * @param method
     *            method name
     * @param args
     *            optional parameter list
     */
    public void sendMessage(String method, Object... args)
    {
        if (netConnection != null)
        {
            netConnection.call(method, null, args);
        }
    }

    /**
     * Sends message with {@link #emptyResponder} responder.
     * 
     * @param method
     *            method name
     * @param args
     *            optional parameter list
     */
    public void sendMessageWithEmptyResponder(String method, Object... args)
    {
        if (netConnection != null)
        {
            netConnection.call(method, emptyResponder, args);
        }
    }

    /**
     * Sends a data message over the current stream.
     * 
     * @param method
     *            method name
     * @param args
     *            optional parameter list
     * @return <code>true</code> if the message was sent
     */
    public boolean sendStreamMessage(String method, Object... args)
    {
        boolean sent;
        if (netStream == null)
        {
            sent = false;
        }
        else
        {
            netStream.send(method, args);
            sent = true;
        }
        return sent;
    }

    /**
     * Sets listener for player's events.
     * 
     * @param listener
     *            listener
     */
    public void setListener(IListener listener)
    {
        this.listener = (listener == null) ? new ListenerAdapter() : listener;
    }

    /**
     * Sets logger for network connection messages.
     * 
     * @param logger
     *            logger
     */
    public void setLogger(ILogger logger)
    {
        this.logger = (logger == null) ? Loggers.createNullLogger() : logger;
    }

    /**
     * Sets the maximum number of reconnection attempts to be made in case of
     * connection failure. Default value is 3.
     * 
     * @param maxReconnectionAttempts
     *            the maximum number of reconnection attempts
     */
    public void setMaxReconnectionAttempts(int maxReconnectionAttempts)
    {
        this.maxReconnectionAttempts = maxReconnectionAttempts;
    }

    /**
     * Sets method invoker.
     * 
     * @param methodInvoker
     *            method invoker
     */
    public void setMethodInvoker(IMethodInvoker methodInvoker)
    {
        this.methodInvoker = methodInvoker;
    }

    /**
     * Sets object encoding used with the player.
     * 
     * @param objectEncoding
     *            object encoding to be used with the player
     */
    public void setObjectEncoding(ObjectEncoding objectEncoding)
    {
        this.objectEncoding = (objectEncoding == null) ? ObjectEncoding.AMF3 : objectEncoding;
    }

    /**
     * Sets SSL context used for <code>rtmps</code> connections.
     * 
     * @param sslContext
     *            SSL context
     */
    public void setSslContext(SSLContext sslContext)
    {
        this.sslContext = sslContext;
    }

    /**
     * Sets the stream buffer size.
     * 
     * @param streamBufferSize
     *            size of the stream buffer
     */
    public void setStreamBufferSize(int streamBufferSize)
    {
        this.streamBufferSize = streamBufferSize;
    }

    /**
     * Stops playing the stream.
     */
    public void stop()
    {
        stop("Stream playback is stopped by user");
    }

    /**
     * Stops playing the stream.
     * 
     * @param reason
     *            reason of playing stop
     */
    public void stop(String reason)
    {
        // Clearing interrupted makes the next Play.Stop report onPlayStop, not an interruption.
        interrupted = false;
        playRequested = false;
    }

}
