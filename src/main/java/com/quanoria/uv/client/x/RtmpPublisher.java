/*
 * Publishes a camera and microphone to an RTMP server over a NetConnection and NetStream,
 * reconnecting after drops and reporting progress through an IListener. connect() blocks the
 * calling thread in a polling loop. It opens the connection, waits until publish() has set
 * publishRequested, then sends releaseStream and FCPublish, opens and publishes the stream, and
 * tears it down again when the stream is stopped or the link drops. Other threads steer the loop
 * only through volatile flags such as closed, disconnected, publishRequested and renamePending.
 * The two inner listener classes set those flags from status codes and translate the codes into
 * listener callbacks.
 */
package com.quanoria.uv.client.x;

import app.binary.Sleeper;

import com.quanoria.logger.ILogger;
import com.quanoria.logger.support.Loggers;
import com.quanoria.uv.ObjectEncoding;
import com.quanoria.uv.ProtocolLayerInfo;
import com.quanoria.uv.Responder;
import com.quanoria.uv.client.ICamera;
import com.quanoria.uv.client.IMicrophone;
import com.quanoria.uv.client.rtmp.INetConnection;
import com.quanoria.uv.client.rtmp.INetStream;
import com.quanoria.uv.client.rtmp.NetConnection;
import com.quanoria.uv.invoker.IMethodInvoker;
import com.quanoria.uv.invoker.support.MethodInvoker;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.net.ssl.SSLContext;

public final class RtmpPublisher {

    /**
     * Ignores both result and status, so calls made through sendMessageWithEmptyResponder get a
     * non-null responder that does nothing.
     */
    private static final Responder emptyResponder = new Responder() {

        public void onResult(final Object result) {
        }

        public void onStatus(final Map<String, Object> info) {
        }
    };

    /**
     * Most callbacks come from NetConnectionListener and NetStreamListener; onDisconnect and
     * onConnectFailure are fired by connect() itself once its loop ends.
     */
    public static interface IListener {

        void onConnectFailure(final Map<String, Object> info);

        void onConnectStart(Map<String, Object> info);

        void onDisconnect(boolean closed, Map<String, Object> info);

        void onPublishAcknowledgment(ProtocolLayerInfo info,
                                     long latency,
                                     long senderBitrate,
                                     long receiverBitrate,
                                     long acknowledgement,
                                     long bytesOnWire);

        void onPublishFailure(Map<String, Object> info);

        void onPublishInterruptionStart(Map<String, Object> info);

        void onPublishInterruptionStop(Map<String, Object> info);

        void onPublishStart(Map<String, Object> info);

        void onPublishStop(Map<String, Object> info);
    }

    /**
     * Does nothing on every event; setListener installs one when given null, so the listener field
     * is never null.
     */
    public static class ListenerAdapter implements IListener {

        public void onConnectFailure(Map<String, Object> info) {
        }

        public void onConnectStart(Map<String, Object> info) {
        }

        public void onDisconnect(boolean closed, Map<String, Object> info) {
        }

        public void onPublishAcknowledgment(ProtocolLayerInfo info,
                                            long latency,
                                            long senderBitrate,
                                            long receiverBitrate,
                                            long acknowledgement,
                                            long bytesOnWire) {
        }

        public void onPublishFailure(Map<String, Object> info) {
        }

        public void onPublishInterruptionStart(Map<String, Object> info) {
        }

        public void onPublishInterruptionStop(Map<String, Object> info) {
        }

        public void onPublishStart(Map<String, Object> info) {
        }

        public void onPublishStop(Map<String, Object> info) {
        }
    }

    /**
     * Publish types passed to INetStream.publish; connect() falls back to PUBLISH_LIVE when no
     * type was given.
     */
    public static final String PUBLISH_APPEND = "append";
    public static final String PUBLISH_LIVE   = "live";
    public static final String PUBLISH_RECORD = "record";

    public static final String SOURCE_CONNECTION_FAILURE = "connection failure";

    /**
     * When null, connect() creates a single-thread executor of each kind for that run and shuts it
     * down at the end.
     */
    private ExecutorService          executor          = null;
    private ScheduledExecutorService scheduledExecutor = null;
    private IListener                listener          = null;
    private ILogger                  logger            = null;
    private IMethodInvoker           methodInvoker     = null;

    private SSLContext         sslContext                 = null;
    /**
     * Limits consecutive failed connection attempts only; a session that did connect resets the
     * count to zero.
     */
    private int                maxReconnectionAttempts    = 3;
    /**
     * Copied into the connection configuration at connect(); setMaxUploadBandwidth changes it only
     * while not connected.
     */
    private int                maxUploadBandwidth         = -1;
    private ObjectEncoding     objectEncoding             = ObjectEncoding.AMF3;

    private ICamera            camera         = null;
    private IMicrophone        microphone     = null;
    private String             streamName     = null;
    private String             publishType    = null;
    private INetConnection     netConnection  = null;
    private INetStream         netStream      = null;
    /**
     * Set by NetConnection.Connect.Success and cleared only at the start of connect(); it decides
     * whether the run ends with onDisconnect or onConnectFailure.
     */
    private volatile boolean   connected      = false;
    /**
     * Set by publish() and cleared by stop() or close(); the connect loop opens the stream while
     * it is true and closes the stream once it turns false.
     */
    private volatile boolean   publishRequested = false;
    /**
     * Marks a connection loss that happened while not closed, so the next connect success stays
     * silent and the next Publish.Start is reported as onPublishInterruptionStop.
     */
    private volatile boolean   interrupted    = false;
    /**
     * Raised by close(), by emulateUnexpectedDisconnection and by any unrecognized connection
     * status; every wait loop in connect() checks it.
     */
    private volatile boolean   disconnected   = false;
    /**
     * Starts true so that a publisher that never connected counts as closed; connect() clears it,
     * and close() sets it to end the outer loop.
     */
    private volatile boolean   closed         = true;
    /**
     * The last unrecognized connection status, handed to onDisconnect or onConnectFailure when
     * connect() returns.
     */
    private volatile Map<String, Object> lastStatus = null;
    /**
     * Set by publish(String); the publishing wait loop consumes it and republishes the current
     * stream under the new type.
     */
    private volatile boolean renamePending = false;

    public RtmpPublisher() {
        this(null, null);
    }

    /**
     * Either executor may be null; connect() then creates its own.
     */
    public RtmpPublisher(final ExecutorService executor, final ScheduledExecutorService scheduledExecutor) {
        this.executor          = executor;
        this.scheduledExecutor = scheduledExecutor;
        setListener(null);
        setLogger(null);
        setMethodInvoker(new MethodInvoker(""));
    }

    public void close() {
        close(null);
    }

    /**
     * Only sets flags: the connect loop sees disconnected within one poll, closes the stream and
     * the connection, and leaves because closed is set. reason is not used.
     */
    public void close(final String reason) {
        publishRequested = false;
        closed           = true;
        disconnected     = true;
    }

    /**
     * Blocks until close() is called or maxReconnectionAttempts consecutive attempts fail. With
     * the default of 3, three connections that each drop before NetConnection.Connect.Success end
     * the loop after about three one-second pauses. A connection that succeeds resets the counter,
     * so drops after a successful session retry without limit.
     */
    public void connect(final String    uri,
                        final Object... arguments) {
        connected      = false;
        closed         = false;
        disconnected   = false;
        lastStatus     = null;
        // Local copies are used so that executors created here do not replace the fields; both
        // copies are shut down at the end.
        final ExecutorService          executor          = this.executor          == null ? Executors.newSingleThreadExecutor()          : this.executor         ;
        final ScheduledExecutorService scheduledExecutor = this.scheduledExecutor == null ? Executors.newSingleThreadScheduledExecutor() : this.scheduledExecutor;
        netConnection = new NetConnection(null, executor, scheduledExecutor);
        // Configuration has to be in place before client, encoding, listener and connect are
        // applied; values are passed on as they stand.
        netConnection.configuration().put("inactivityTimeout"            ,    -1);
        netConnection.configuration().put("IOTimeout"                    ,    40);
        netConnection.configuration().put("rcvBufSize"                   , 64*1024);
        netConnection.configuration().put("sndBufSize"                   , 4*64*1024);
        netConnection.configuration().put("chunkSize"                    ,  1024);
        netConnection.configuration().put("maxUploadBandwidth"           , maxUploadBandwidth);
        netConnection.configuration().put("rtmpsSSLContext"              , sslContext);
        netConnection.configuration().put("rtmptPipelining"              , false);
        netConnection.configuration().put("enableAcknowledgementEventNotification", true);
        netConnection.configuration().put("windowAcknowledgementSize"    , 512*1024);
        netConnection.configuration().put("logger"                       , logger);
        netConnection.configuration().put("methodInvoker"                , methodInvoker);
        netConnection.client(new ClientHandler());
        netConnection.objectEncoding(objectEncoding);
        netConnection.addEventListener(new NetConnectionListener());

        // Each pass makes one connection attempt followed, if it succeeds, by a publishing
        // session.
        int reconnectionAttempt = 0;
        while (!closed && reconnectionAttempt < maxReconnectionAttempts) {
            // Reset before each attempt, or a flag left over from the previous drop would end the
            // wait at once.
            disconnected = false;
            netConnection.connect(uri, arguments);
            // Polls every 100 ms until the connection reports connected or a status handler marks
            // it disconnected.
            while (!netConnection.connected() && !disconnected)
                Sleeper.sleepQuietly(100L);
            // A failed attempt counts toward the limit; after the pause the session loop below is
            // skipped, because disconnected is still set.
            if (disconnected) {
                ++reconnectionAttempt;
                Sleeper.sleepQuietly(1000L);
            }
            // Runs one publish cycle per pass, so stop() followed by publish() reopens the stream
            // on the same connection.
            while (!disconnected) {
                while (!disconnected && !publishRequested)
                    Sleeper.sleepQuietly(100L);
                if (!disconnected) {
                    // releaseStream and FCPublish go out on the connection before the stream is
                    // created; their replies are ignored.
                    sendMessageWithEmptyResponder("releaseStream", streamName);
                    sendMessageWithEmptyResponder("FCPublish",     streamName);
                    final INetStream netStream = netConnection.createNetStream();
                    netStream.addEventListener(new NetStreamListener());
                    netStream.publish(streamName, publishType == null ? PUBLISH_LIVE : publishType);
                    // Stored only after the listener is attached and publish is called;
                    // NetStreamListener reads this field on Publish.Start to attach audio and
                    // camera.
                    this.netStream = netStream;
                }
                while (!disconnected && publishRequested) {
                    Sleeper.sleepQuietly(100L);

                    // Clears the flag before republishing so that a rename arriving during the
                    // call is not lost; this uses the field netStream and the current publishType.
                    if (renamePending) {
                        renamePending = false;
                        netStream.publish(streamName, publishType);
                    }
                }
                while (!disconnected && publishRequested)
                    Sleeper.sleepQuietly(100L);
                // The stream is closed and FCUnpublish sent both when the user stopped and when
                // the link dropped, and the field is cleared so getters report no stream.
                if ((disconnected || !publishRequested) && netStream != null) {
                    netStream.close();
                    netStream = null;
                    sendMessageWithEmptyResponder("FCUnpublish", streamName);
                }
                // A session reached this point with a live connection, so the failed-attempt count
                // starts over.
                reconnectionAttempt = 0;
            }
            netConnection.close();
        }
        // connected stays true after any success, so one good connection followed by exhausted
        // retries still reports onDisconnect.
        if (connected)
            /* we were connected once and now are disconnected */
            listener.onDisconnect(closed, lastStatus);
        else
            /* we were never connected */
            listener.onConnectFailure(lastStatus);
        netConnection = null;
        // Caller-supplied executors are shut down as well as ones created here.
        executor         .shutdown();
        scheduledExecutor.shutdown();
    }

    /**
     * Makes the connect loop act as if the link dropped; unless the publisher is closed, the
     * reconnect is reported as an interruption rather than a fresh start.
     */
    public void emulateUnexpectedDisconnection() {
        disconnected = true;
        interrupted  = !closed;
    }

    public INetConnection getNetConnection() {
        return netConnection;
    }

    public ProtocolLayerInfo getProtocolLayerInfo() {
        // Null before connect() and after it returns, because netConnection is cleared then.
        return netConnection == null ? null : netConnection.getInfo();
    }

    public int getStreamBufferLength() {
        // bufferLength is narrowed to int; both getters return 0 while no stream is open.
        return netStream == null ? 0 : (int)netStream.bufferLength();
    }

    public int getStreamBufferSize() {
        return netStream == null ? 0 : netStream.bufferSize();
    }

    /**
     * Switches stream type.
     *
     * @param type Type of the stream to publish. Valid values
     * are "live", "record" and "append".
     */
    public void publish(final String type) {
        // Takes effect within about 100 ms if a stream is publishing; otherwise the type is used
        // by the next publish of the stream.
        this.publishType   = type;
        this.renamePending = true;
    }

    /**
     * Only records the request; the stream is opened by the connect loop once a connection exists,
     * so it may be called before or during connect().
     */
    public void publish(final String      streamName,
                        final String      publishType,
                        final ICamera     camera,
                        final IMicrophone microphone) {
        this.streamName     = streamName;
        this.publishType    = publishType;
        this.camera         = camera;
        this.microphone     = microphone;
        this.publishRequested = true;
    }

    public void publish(final String      uri,
                        final String      streamName,
                        final String      publishType,
                        final ICamera     camera,
                        final IMicrophone microphone,
                        final Object...   arguments) {
        // The request is recorded first so that the loop publishes as soon as it connects; the
        // call then blocks inside connect().
        publish(streamName, publishType, camera, microphone);
        connect(uri, arguments);
    }

    public void sendMessage(final String    command,
                            final Responder responder,
                            final Object... arguments) {
        // Calls made before connect() or after it returns are dropped without error.
        if (netConnection != null)
            netConnection.call(command, responder, arguments);
    }

    public void sendMessage(final String    command,
                            final Object... arguments) {
        if (netConnection != null)
            netConnection.call(command, (Responder)null, arguments);
    }

    public void sendMessageWithEmptyResponder(final String    command,
                                              final Object... arguments) {
        if (netConnection != null)
            netConnection.call(command, emptyResponder, arguments);
    }

    /**
     * Returns false and sends nothing when no stream is open.
     */
    public boolean sendStreamMessage(final String    command,
                                     final Object... arguments) {
        final boolean result;
        if (netStream != null) {
            netStream.send(command, arguments);
            result = true;
        }
        else {
            result = false;
        }
        return result;
    }

    public void setListener(final IListener listener) {
        this.listener = listener == null ? new ListenerAdapter() : listener;
    }

    public void setLogger(final ILogger logger) {
        this.logger = logger == null ? Loggers.createNullLogger() : logger;
    }

    public void setMaxReconnectionAttempts(final int max) {
        this.maxReconnectionAttempts = max;
    }

    /**
     * Before a connection exists the value is kept for the next connect(); on a live connection it
     * is applied at once.
     */
    public void setMaxUploadBandwidth(final int bps) {
        if (netConnection == null || !netConnection.connected())
            this.maxUploadBandwidth = bps;
        else
            netConnection.setMaxUploadBandwidth(bps);
    }

    /**
     * Read only in connect(), so a change applies from the next connection.
     */
    public void setMethodInvoker(final IMethodInvoker methodInvoker) {
        this.methodInvoker = methodInvoker;
    }

    /**
     * Null resets to AMF3; read only in connect().
     */
    public void setObjectEncoding(final ObjectEncoding encoding) {
        this.objectEncoding = encoding == null ? ObjectEncoding.AMF3 : encoding;
    }

    public void setSslContext(final SSLContext sslContext) {
        this.sslContext = sslContext;
    }

    public void stop() {
        stop("Stream publishing is stopped by user");
    }

    /**
     * Ends publishing but keeps the connection: the loop closes the stream, sends FCUnpublish and
     * waits for a new publish(). Clearing interrupted makes the next Publish.Start report
     * onPublishStart. reason is not used.
     */
    public void stop(final String reason) {
        this.interrupted        = false;
        this.publishRequested = false;
    }

    // ---------------------------------------------------------------------------------------------

    static final class ClientHandler {

    }

    /**
     * Maps connection status codes to flags and callbacks; any code it does not recognize counts
     * as a disconnection.
     */
    final class NetConnectionListener extends INetConnection.ListenerAdapter {

		@Override
		public void onAsyncError(final INetConnection nc, final String message, final Exception e) {
			logger.log  (1,
						 "RtmpPublisher.NetConnection#onAsyncError",
						 e,
						 message);
		}

		@Override
		public void onIOError(final INetConnection nc, final String message) {
			logger.log  (1,
						 "RtmpPublisher.NetConnection#onIOError",
						 null,
						 message);
		}

		@SuppressWarnings("boxing")
		@Override
		public void onNetStatus(final INetConnection nc, final Map<String, Object> info) {
			logger.log  (1,
						 "RtmpPublisher.NetConnection#onNetStatus",
						 null,
						 info);
			// Every other branch below depends on this code; bad-version and failed-call codes are
			// deliberately ignored and do not drop the link.
			final Object code = info.get("code");
			if ("NetConnection.Connect.Success".equals(code)) {
				connected = true;
				// After an interruption the reconnect is silent; the stream listener reports the
				// resumption instead.
				if (!interrupted)
					listener.onConnectStart(info);
			}
			else if ("NetConnection.Connect.Bandwidth".equals(code)) {
				// Requires all five numeric entries; a missing one throws NullPointerException on
				// unboxing.
				final ProtocolLayerInfo info_ = (ProtocolLayerInfo)info.get("info");
				final long              latency        = ((Number)info.get("latency"       )).longValue();
				final long              senderBitrate  = ((Number)info.get("senderBitrate" )).longValue();
				final long              receiverBitrate= ((Number)info.get("receiverBitrate")).longValue();
				final long              acknowledgement= ((Number)info.get("acknowledgement")).longValue();
				final long              bytesOnWire    = ((Number)info.get("bytesOnWire"   )).longValue();
				listener.onPublishAcknowledgment(info_,
												 latency,
												 senderBitrate,
												 receiverBitrate,
												 acknowledgement,
												 bytesOnWire);
			}
			else if ("NetConnection.Call.BadVersion".equals(code)) {
				/* NOP */
			}
			else if ("NetConnection.Call.Failed".equals(code)) {
				/* NOP */
			}
			else {
				// Ends every wait in connect(), and the map is kept for the final onDisconnect or
				// onConnectFailure.
				disconnected = true;
				lastStatus   = info;
			}
		}
    }

    /**
     * Attaches media once publishing starts and reports start, stop, interruption and name
     * failures.
     */
    final class NetStreamListener extends INetStream.ListenerAdapter {

        @Override
        public void onNetStatus(final INetStream ns, final Map<String, Object> info) {
            logger.log  (1,
                         "RtmpPublisher.NetStream#onNetStatus",
                         null,
                         info);
            final Object code = info.get("code");
            if ("NetStream.Publish.Start".equals(code)) {
                // Sources are attached only after the server accepts the publish, and again on
                // every later Publish.Start.
                if (microphone != null)
                    netStream.attachAudio(microphone);
                if (camera     != null)
                    netStream.attachCamera(camera, -1);
                if (interrupted)
                    listener.onPublishInterruptionStop (info);
                else
                    listener.onPublishStart            (info);
                // Cleared after reporting, so only the first Publish.Start after an interruption
                // counts as its end.
                interrupted = false;
            } else if ("NetStream.Unpublish.Success".equals(code)) {
                // An unpublish caused by a drop while not closed starts an interruption; one
                // caused by stop() or close() is an ordinary stop.
                if (disconnected && !closed) {
                    listener.onPublishInterruptionStart(info);
                    interrupted  = true;
                } else
                    listener.onPublishStop(info);
            } else if ("NetStream.Publish.BadName".equals(code)) {
                // A bad name during an unexpected drop is not reported, because the reconnect will
                // publish again.
                if (!disconnected || closed)
                    listener.onPublishFailure(info);
            }
        }
    }

}
