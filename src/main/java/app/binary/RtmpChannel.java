/*
 * Runs an RTMP client session over a pluggable protocol object. connect reads its settings from
 * the connection's configuration, builds the protocol, binds it to the session, starts the
 * handshake and sends "connect". EventHandler receives every protocol callback and routes calls,
 * replies and status messages through dispatchInvoke, media through findStream, and shared object
 * updates through the proxy list. Outgoing calls that carry a responder are stored in invocations
 * until a matching _result or _error arrives. setLogger and setExecutor must come before connect.
 * Listener work runs on the executor through execute, and any I/O failure ends in onUpdate and
 * closeConnection, which swaps in the idle protocol.
 */
package app.binary;

import com.quanoria.logger.ILogger;
import com.quanoria.uv.ObjectEncoding;
import com.quanoria.uv.ProtocolLayerInfo;
import com.quanoria.uv.Responder;
import com.quanoria.uv.amf.IObjectCreator;
import com.quanoria.uv.client.rtmp.INetConnection;
import com.quanoria.uv.client.rtmp.INetStream;
import com.quanoria.uv.client.rtmp.ISharedObject;
import com.quanoria.uv.client.rtmp.IVideo;
import com.quanoria.uv.client.rtmp.video.EmptyVideo;
import com.quanoria.uv.invoker.IMethodInvoker;
import com.quanoria.uv.stream.MediaData;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * RTMP client connection handling remote invocations, streams and shared objects.
 */
public final class RtmpChannel extends AbstractChannel implements Channel {
	/**
	 * Sentinel that replaces the live protocol once closeConnection runs, so calls made after
	 * closing reach it instead of a null field; getLayerInfo and closeConnection compare against
	 * it by identity.
	 */
	private static final ProtocolConnection idleStream = new IdleProtocol();
	/**
	 * Fallback returned by findStream when no registered stream matches, so event handlers can use
	 * its listener and video without null checks; both of its ids are 0.
	 */
	private static final StreamInfo nullStreamInfo = new StreamInfo(0, 0, new NullNetStream(), new NetStreamAdapter(), new EmptyVideo());
	/**
	 * Fallback returned by findSharedObjectManager for a null or unknown name.
	 */
	private static final SharedObjectProxy nullSharedObject = new SharedObjectProxy("test", false, new NetStreamAdapter(), null);
	/**
	 * Sole receiver of the protocol's callbacks; FlowControlHandler also feeds its acknowledgement
	 * estimator through setTimestamp.
	 */
	private final EventHandler eventHandler = new EventHandler();

	/**
	 * Every listener callback is posted here through execute; while it is null those tasks are
	 * dropped without running.
	 */
	private ExecutorService dispatcher = null;
	private ILogger logger = null;
	private ProtocolConnection rtmpProtocol = null;
	/**
	 * These collections and counters are created fresh by each connect and are null before it,
	 * which is why closeConnection checks each for null.
	 */
	private InvocationTable invocations = null;
	private AtomicInteger streamIdCounter = null;
	private AtomicInteger playingStreamCount = null;
	private List<StreamInfo> streams = null;
	private List<SharedObjectProxy> sharedObjects = null;
	private ProtocolLayerInfo layerInfo = null;
	private INetConnection connection = null;
	private NetStreamListener listener = null;
	private IMethodInvoker methodInvoker = null;
	/**
	 * Defaults only; connect overwrites this and the next four from configuration.
	 */
	private int streamBufSize = 512 * 1024;
	private int windowAckSize = 128 * 1024;
	private int chunkSize = 128;
	/**
	 * Milliseconds; connect multiplies the configured seconds by 1000.
	 */
	private int createStreamTimeout = 30 * 1000;
	/**
	 * Milliseconds, or -1 when media-timeout notification is disabled, which makes
	 * checkMediaTimeouts return at once.
	 */
	private int mediaDataTimeout = 3 * 1000;
	/**
	 * Allocated by the first playVideo and handed to the protocol as its read buffer; later plays
	 * reuse the same array.
	 */
	private byte[] playBuffer = null;

	public RtmpChannel() {
		super("none", false);
	}

	/**
	 * Matches the message stream id against each StreamInfo's channel field by linear search. It
	 * never returns null: a miss yields nullStreamInfo and is logged only when failOnError is set,
	 * as dispatchInvoke does and the media and user-control handlers do not.
	 */
	private final StreamInfo findStream(final int streamId, final boolean failOnError, final Object info) {
		StreamInfo holder = null;

		for (final StreamInfo candidate : streams) {
			if (candidate.channel == streamId) {
				holder = candidate;
				break;
			}
		}

		if (holder == null) {
			if (failOnError) {
				logger.log(1, "Failed to retrieve stream for", null, streamId, info);
			}

			holder = nullStreamInfo;
		}

		return holder;
	}

	/**
	 * Wait for stream info to appear, polling every 10 ms.
	 */
	private StreamInfo waitForStreamInfo(final INetStream stream, final int timeout) {
		StreamInfo info = null;
		// The loop runs down to 0 inclusive, so it polls timeout/10 + 1 times: with the default
		// 30000 ms that is 3001 checks about 10 ms apart. It returns null after logging if
		// createStream's reply never attached the info.
		long iteration = timeout / 10;

		for (long i = iteration; i >= 0; --i) {
			info = streamInfoOf(stream);

			if (info != null) {
				return info;
			}

			Sleeper.sleepQuietly(10);
		}

		logger.log(3, getClientName() + ": No 'createStream' response during " + timeout + "ms!", null);

		return null;
	}

	private ProtocolConnection createProtocol(final Map<String, Object> config, final BandwidthMonitor.BandwidthListener bwHandler) {
		// Every key read here must be present with the right type; a missing Integer or Boolean
		// entry fails with NullPointerException on unboxing.
		final RtmpProtocol protocol = new RtmpProtocol(((Integer) config.get("rcvBufSize")).intValue(), ((Integer) config.get("sndBufSize")).intValue());
		protocol.setHandshakeTimeout((Integer) config.get("handshakeTimeout"));
		protocol.setInactivityTimeout((Integer) config.get("inactivityTimeout"));
		protocol.setMaxRtmpPacketSize((Integer) config.get("maxRtmpPacketSize"));
		protocol.setMediaStreamAbsoluteTimestamp(((Boolean) config.get("enableMediaStreamAbsoluteTimestamp")).booleanValue());
		protocol.setFirstMediaFrameTimeZero(((Boolean) config.get("setFirstMediaFrameRtimeToZero")).booleanValue());
		protocol.setObjectCreator((IObjectCreator) config.get("objectCreator"));
		// The handler is a FlowControlHandler, through which the protocol has this class send
		// acknowledgements.
		protocol.setBandwidthListener(bwHandler);

		return protocol;
	}

	/**
	 * Create common thread factory.
	 */
	public static ThreadFactory createThreadFactory(final String threadNameFormat) {
		return Sleeper.newThreadFactory(getClientName(), threadNameFormat);
	}

	/**
	 * Invoke something
	 */
	private void invoke(final int invokeId, final int messageStreamId, final int channelId, final String method, final Object info, final Object data, final Responder callback) {
		// Uses the connection's current encoding, which ConnectResponder may have switched to
		// AMF0.
		invoke(invokeId, messageStreamId, channelId, method, info, data, callback, connection.objectEncoding());
	}

	private void invoke(final int invokeId, final int messageStreamId, final int channelId, final String name, final Object info, final Object value, final Responder callback, final ObjectEncoding objectEncoding) {
		try {
			final Metadata event = new Metadata(invokeId, name, info, value);

			// The responder is registered before the send, so an answer read at once finds it.
			// After a failed send it is never called: the error goes to reportIOError, which
			// closes the connection and drops the pending responders.
			if (callback != null) {
				invocations.register(new PendingInvocation(event, callback));
			}
			rtmpProtocol.sendInvoke(messageStreamId, channelId, event, objectEncoding);
		} catch (final IOException e) {
			reportIOError(listener, "Failed to invoke '" + name + "' with " + info + "," + value + "!", e);
		}
	}

	private void notifyRemote(final int messageStreamId, final int channelId, final String name, final Object info, final Object value) {
		try {
			final Metadata event = new Metadata(name, info, value);
			// Notifications carry no invocation id and register no responder, so no reply is ever
			// matched to them.
			rtmpProtocol.sendNotify(messageStreamId, channelId, event, connection.objectEncoding());
		} catch (final IOException e) {
			reportIOError(listener, "Failed to notify '" + name + "' with " + info + "," + value + "!", e);
		}
	}

	/**
	 * Invoke at channel
	 */
	private void invokeOnChannel(final int messageStreamId, final int channelId, final String method, final Object info, final Object data, final Responder callback) {
		// Takes a fresh id from the table, whereas sendStreamCommand passes 0 because it wants no
		// reply.
		invoke(invocations.nextId(), messageStreamId, channelId, method, info, data, callback);
	}

	private void invokeOnChannelWithEncoding(final int messageStreamId, final int channelId, final String method, final Object info, final Object data, final Responder callback, final ObjectEncoding objectEncoding) {
		// Used for the initial connect, which is sent in AMF0 whatever the connection's encoding.
		invoke(invocations.nextId(), messageStreamId, channelId, method, info, data, callback, objectEncoding);
	}

	/**
	 * Incoming invoke dispatcher
	 */
	private void dispatchInvoke(final int messageStreamId, final Object clientListener, final Metadata event) {
		// Runs on the executor instead of the protocol's thread; an exception here, including
		// charAt on an empty name, is caught and logged by execute.
		execute("onInvoke", new Runnable() {
			@Override
			public void run() {
				// Message stream 0 belongs to the connection itself; any other id addresses a
				// stream, looked up by its channel.
				if (messageStreamId == 0) {
					if (event.name.charAt(0) == '_') {
						if ("_result".equals(event.name)) {
							// take removes the matching pending invocation, so a second reply with
							// the same id finds nothing. An unmatched reply is logged only when
							// its id is non-zero, since id 0 marks a call that expected no answer.
							final PendingInvocation invocation = invocations.take(event);

							if (invocation == null) {
								if (event.type != 0) {
									logger.log(2, "Received _result of unknown invocation", null, invocations.size(), event.type, event.arg, event.value);
								}
							} else {
								invocation.responder.onResult(event.value);
							}

							return;
						} else if ("_error".equals(event.name)) {
							final PendingInvocation invocation = invocations.take(event);

							if (invocation == null) {
								if (event.type != 0) {
									logger.log(2, "Received _error of unknown invocation", null, invocations.size(), event.type, event.arg, event.value);
								}
							} else {
								// For _error the responder's onStatus receives the error value
								// converted to a map.
								invocation.responder.onStatus(AmfUtil.toMap(event.value));
							}

							return;
						}
					}

					if ("onStatus".equals(event.name)) {
						listener.onNetStatus(AmfUtil.toMap(event));
					} else {
						// Any other name is called as a method on the connection's client object;
						// InvokeCallback answers with _result or _error when the caller supplied
						// an id.
						methodInvoker.invoke(clientListener, event.name, new InvokeCallback(event), AmfUtil.argsOf(event.value));
					}
				} else {
					final StreamInfo info = findStream(messageStreamId, true, event);

					if ("onStatus".equals(event.name)) {
						// The latest status is kept on the stream; closeStream reads its code
						// later so that it does not repeat a stop or unpublish status.
						info.properties = AmfUtil.toMap(event);
						info.listener.onNetStatus(info.properties);
						// After a NetStream.Play.Stop status, compared ignoring case, videoEnabled
						// becomes false and the stream drops out of media-timeout checks.
						info.videoEnabled = !"NetStream.Play.Stop".equalsIgnoreCase((String) info.properties.get("code"));
					} else if ("onMetaData".equals(event.name)) {
						info.listener.onMetaData(AmfUtil.toMap(event));
					} else if ("onPlayStatus".equals(event.name)) {
						info.listener.onPlayStatus(AmfUtil.toMap(event));
					} else if ("onCuePoint".equals(event.name)) {
						info.listener.onCuePoint(AmfUtil.toMap(event));
					} else if ("@setDataFrame".equals(event.name)) {
						// For @setDataFrame the first argument supplies the event name and the
						// value supplies the data.
						info.listener.onStatusEvent((String) event.arg, AmfUtil.toMap(event.value));
					} else if (!"closeStream".equals(event.name)) {
						info.listener.onStatusEvent(event.name, AmfUtil.toMap(event));
						methodInvoker.invoke(clientListener, event.name, new InvokeCallback(event), AmfUtil.argsOf(event.arg, event.value));
					}
				}
			}
		});
	}

	private void checkMediaTimeouts(final long timestamp) {
		// Nothing is checked when the feature is disabled (-1) or when no playVideo is currently
		// counted in playingStreamCount.
		if (mediaDataTimeout < 0 || playingStreamCount.get() == 0) {
			return;
		}

		for (final StreamInfo info : streams) {
			// Only playing streams are checked: audioEnabled false, as playVideo sets it, and no
			// Play.Stop seen yet.
			if (!info.audioEnabled && info.videoEnabled) {
				final long elapsed = timestamp - info.timestamp;

				// The threshold grows with each notice: with mediaDataTimeout 3000 the first fires
				// once elapsed exceeds 3000, the second past 6000 and the third past 9000.
				if (elapsed > mediaDataTimeout * (info.idleCount + 1)) {
					// Copied to a local so the task reports the count as of this check rather than
					// a later increment.
					int idleCount = ++info.idleCount;
					execute("mediaDataTimeoutNotification", new Runnable() {
						@Override
						public void run() {
							final Map<String, Object> args = ConnectParamsBuilder.statusMessage("NetStream.Play.MediaDataTimeout", "Media data is not received during 'timeout' period!");
							args.put("notification", idleCount);
							args.put("timeout", elapsed);
							info.listener.onNetStatus(args);
						}
					});
				}
			}
		}
	}

	/**
	 * Logs at once, then on the executor tells the given listener and closes the whole connection
	 * through notifyNetStatus, so a single failed send ends the session.
	 */
	private void reportIOError(final NetStatusListener listener, final String message, final Exception cause) {
		logger.log(0, message, cause);

		execute("onIOError", new Runnable() {
			@Override
			public void run() {
				final String errorMessage = message + (cause == null ? "" : " : " + cause.getClass() + (cause.getMessage() == null ? "" : cause.getMessage()));
				listener.onIOError(errorMessage);
				notifyNetStatus(ConnectParamsBuilder.statusMessage("NetConnection.Connect.Closed", "Closed 'cause of I/O error: " + message), true);
			}
		});
	}

	private void sendStreamCommand(final StreamInfo stream, final String cmd, final Object returnValue) {
		// Invocation id 0 with no responder: stream commands expect no _result, and the command
		// value travels as the call's data with no info object.
		invoke(0, stream.streamId, stream.channel, cmd, null, returnValue, null);
	}

	private void closeSharedObjectManager(final SharedObjectProxy manager) {
		// The manager is closed before it is removed; CopyOnWriteArrayList allows the removal
		// while onUpdate iterates the same list.
		manager.close();
		sharedObjects.remove(manager);
	}

	private void handleSharedObjectMessage(final SharedObjectMessage event) {
		// An update for an unknown name is logged and applied to nullSharedObject.
		findSharedObjectManager(event.name).applyUpdate(event);
	}

	private void sendUserControl(final UserControlMessage event) {
		try {
			rtmpProtocol.sendUserControl(event);
		} catch (final IOException e) {
			reportIOError(listener, "Failed to send UserControlMessage", e);
		}
	}

	private void execute(final String context, final Runnable code) {
		// With no executor set, the task is dropped without running and without a log entry.
		if (dispatcher != null) {
			dispatcher.execute(new Runnable() {
				@Override
				public void run() {
					try {
						code.run();
					} catch (final Exception e) {
						// Exceptions never reach the executor; they are logged together with the
						// context label.
						logger.log(2, "Exception during task execution", e, context);
					}
				}
			});
		}
	}

	/**
	 * Asynchronously closes the connection with the given status, if requested.
	 */
	private void notifyNetStatus(final Map<String, Object> code, final boolean dispatchSharedEvents) {
		execute("onNetStatus", new Runnable() {
			@Override
			public void run() {
				// With false the task does nothing. Every caller in this class passes true, so
				// onUpdate runs and closes the shared objects, the streams and the connection.
				if (dispatchSharedEvents) {
					onUpdate(code);
				}
			}
		});
	}

	private boolean sendSharedObjectMessage(final SharedObjectMessage data, final ObjectEncoding objectEncoding, final NetStreamListener listener) {
		try {
			// Returns true only when the send did not throw; any exception, not only IOException,
			// is routed to reportIOError.
			rtmpProtocol.sendSharedObject(data, objectEncoding);

			return true;
		} catch (final Exception e) {
			reportIOError(listener, "Failed to send SharedObject message: " + data, e);

			return false;
		}
	}

	private final SharedObjectProxy findSharedObjectManager(final String name) {
		// A null name skips both the search and the warning.
		if (name != null) {
			for (final SharedObjectProxy candidate : sharedObjects) {
				if (name.equals(candidate.getName())) {
					return candidate;
				}
			}

			logger.log(2, "Failed to retrieve SharedObject manager for", null, name, ArgumentUtils.formatList(sharedObjects));
		}

		return nullSharedObject;
	}

	/**
	 * Synchronized and guarded by level 5, so only the first of several repeated or concurrent
	 * closes does any work.
	 */
	private synchronized void closeConnection(final Map<String, Object> code) {
		if (getLevel() == 5) {
			return;
		}

		setLevel(5);

		if (invocations != null) {
			invocations.clear();
		}

		if (sharedObjects != null) {
			sharedObjects.clear();
		}

		if (streams != null) {
			streams.clear();
		}

		// Layer info is captured before closing so that getLayerInfo can still answer afterwards.
		if (rtmpProtocol != idleStream) {
			layerInfo = rtmpProtocol.getLayerInfo();
			rtmpProtocol.close(null);
		}

		connection = null;
		// From here on, every protocol call goes to the idle sentinel.
		rtmpProtocol = idleStream;

		if (listener != null) {
			// A null code is replaced by a generic Connect.Closed status.
			listener.onNetStatus((code == null) ? ConnectParamsBuilder.statusMessage("NetConnection.Connect.Closed", "NetConnection.Connect.Closed") : code);
		}
	}

	private final SharedObjectProxy sharedObjectFor(final ISharedObject sharedObject) {
		// A null shared object maps to a null name and therefore to nullSharedObject.
		return findSharedObjectManager(sharedObject == null ? null : sharedObject.getName());
	}

	public static final String getClientName() {
		return "juv-rtmp-client";
	}

	private StreamInfo awaitStreamInfo(final INetStream stream) {
		return waitForStreamInfo(stream, createStreamTimeout);
	}

	/**
	 * The stream carries its own stream info.
	 */
	private final StreamInfo streamInfoOf(final INetStream stream) {
		// Returns null until CreateStreamResponder has stored the info; the stream must implement
		// StreamInfoHolder or the cast throws.
		return ((StreamInfoHolder) stream).getStreamInfo();
	}

	/**
	 * Validate run-time data.
	 * @throws IllegalArgumentException
	 */
	private final void validateDependencies() throws IllegalArgumentException {
		// dispatcher and logger come from setExecutor and setLogger, and methodInvoker comes from
		// configuration, so both setters must run before connect.
		Validate.checkNotNull("dispatcher", dispatcher);
		Validate.checkNotNull("logger", logger);
		Validate.checkNotNull("methodInvoker", methodInvoker);
	}

	@Override
	public int getBufferSize(final INetStream stream) {
		final StreamInfo info = streamInfoOf(stream);

		// The protocol keeps its counters per channel; a stream without info reports 0.
		return (info == null) ? 0 : rtmpProtocol.getBytesReceived(info.channel);
	}

	@Override
	public Map<String, Object> getSharedObjectData(final ISharedObject sharedObject) {
		return sharedObjectFor(sharedObject).getData();
	}

	public void setLogger(final ILogger logger) {
		this.logger = logger;
	}

	/**
	 * Reads every setting before validating, so a bad configuration fails before any state
	 * changes. Fresh tables then replace those of any earlier connect, the protocol is created and
	 * bound to the session, and only after a successful attach does it get the event handler as
	 * its listener. The handshake and the connect call follow; level 3 is set later by
	 * ConnectResponder when the server answers.
	 */
	public void connect(final INetConnection connection, final RtmpConnection session, final String uri, final String protocol, final NetStreamListener listener, final Object... customParams) {
		methodInvoker = (IMethodInvoker) connection.configuration().get("methodInvoker");
		streamBufSize = ((Number) connection.configuration().get("streamBufSize")).intValue();
		windowAckSize = ((Number) connection.configuration().get("windowAcknowledgementSize")).intValue();
		chunkSize = ((Number) connection.configuration().get("chunkSize")).intValue();
		createStreamTimeout = ((Number) connection.configuration().get("createStreamTimeout")).intValue() * 1000;
		// For example, enabled with mediaDataTimeout 3 gives 3000 ms, and disabled gives -1
		// whatever the timeout value.
		mediaDataTimeout = ((Boolean) connection.configuration().get("enableMediaDataTimeoutEventNotification")).booleanValue() ? ((Number) connection.configuration().get("mediaDataTimeout")).intValue() * 1000 : -1;

		validateDependencies();

		invocations = new InvocationTable(8);
		streamIdCounter = new AtomicInteger(0);
		playingStreamCount = new AtomicInteger(0);
		streams = new CopyOnWriteArrayList<StreamInfo>();
		sharedObjects = new CopyOnWriteArrayList<SharedObjectProxy>();
		this.connection = connection;
		this.listener = listener;

		setLevel(0);
		rtmpProtocol = createProtocol(connection.configuration(), new FlowControlHandler());

		try {
			// If the attach fails, the failure status is queued, onClosed runs at once, and the
			// handshake is never started.
			rtmpProtocol.attachSession(session);
		} catch (final Exception e) {
			notifyNetStatus(ConnectParamsBuilder.errorMessage("NetConnection.Connect.Failed", e.getMessage()), true);
			eventHandler.onClosed(e.getMessage());

			return;
		}

		rtmpProtocol.setListener(eventHandler);

		try {
			setLevel(1);
			rtmpProtocol.startHandshake(true, connection.configuration());
			// Null customParams become empty arguments; ConnectResponder finishes setup when the
			// reply arrives.
			invokeOnChannelWithEncoding(0, 0, "connect", AbstractNetConnection.createConnectParameters(connection, uri, protocol), (customParams == null) ? AmfUtil.EMPTY_ARGS : customParams, new ConnectResponder(), ObjectEncoding.AMF0);
			setLevel(2);
		} catch (final Exception e) {
			// A failed handshake or connect send is reported as Connect.Failed, which through
			// notifyNetStatus also closes the connection.
			notifyNetStatus(ConnectParamsBuilder.errorMessage("NetConnection.Connect.Failed", e.getMessage()), true);
		}
	}

	@Override
	public void attachStreamListener(final INetConnection connection, final INetStream stream, final NetStreamListener listener) {
		// Returns before the reply arrives; the StreamInfo appears later through
		// CreateStreamResponder, which is why playVideo and publishStream poll for it.
		callRemote("createStream", new CreateStreamResponder(stream, listener));
	}

	@Override
	public void attachSharedObjectListener(final INetConnection connection, final ISharedObject sharedObject, final String sharedObjName, final NetStreamListener listener) {
		// Updates produced by the manager are sent with the shared object's own encoding; a failed
		// send closes the connection.
		final SharedObjectProxy manager = new SharedObjectProxy(sharedObject, listener, new SharedObjectProxy.UpdateSink() {
			@Override
			public void onUpdate(final SharedObjectMessage data) {
				sendSharedObjectMessage(data, sharedObject.objectEncoding(), listener);
			}
		});
		manager.setMethodInvoker(methodInvoker);
		sharedObjects.add(manager);
		// The clear is queued after the manager has been listed, so the next onWrite flush reaches
		// it.
		manager.queueClear();
	}

	@Override
	public void seekTo(final INetStream stream, final double position) {
		final StreamInfo info = streamInfoOf(stream);

		// Seek, receiveAudio, receiveVideo, pause and resume go only to streams that are not
		// publishing: audioEnabled is set by publishStream and cleared by playVideo.
		if (info != null && !info.audioEnabled) {
			sendStreamCommand(info, "seek", Double.valueOf(position));
		}
	}

	@Override
	public void writeAudio(final INetStream stream, final MediaData data) {
		final StreamInfo info = streamInfoOf(stream);

		if (info != null) {
			try {
				// A send failure is reported to the stream's own listener and closes the
				// connection.
				rtmpProtocol.sendAudio(info.streamId, info.channel, data);
			} catch (final IOException e) {
				reportIOError(info.listener, "Failed to send AudioData", e);
			}
		}
	}

	@Override
	public void invokeStreamMethod(final INetStream stream, final String method, final Object... arguments) {
		final StreamInfo info = streamInfoOf(stream);

		// Unlike stream commands, data calls go only to publishing streams, as notifications that
		// get no reply.
		if (info != null && info.audioEnabled) {
			Object callInfo = null;
			Object data = null;

			// No arguments leave info and data null; one becomes the data; two or more use the
			// first as info and the rest as data, so ("a", 1, 2) sends info "a" with data built
			// from (1, 2).
			switch (arguments.length) {
			case 0:
				break;
			case 1:
				data = arguments[0];
				break;
			default:
				callInfo = arguments[0];
				data = ArgumentUtils.dropFirstArg(arguments);
			}

			notifyRemote(info.streamId, info.channel, method, callInfo, data);
		}
	}

	@Override
	public void setReceiveAudio(final INetStream stream, final boolean flag) {
		final StreamInfo info = streamInfoOf(stream);

		if (info != null && !info.audioEnabled) {
			sendStreamCommand(info, "receiveAudio", Boolean.valueOf(flag));
		}
	}

	@Override
	public void setSharedObjectProperty(final ISharedObject sharedObject, final String property, final Object value) {
		final Map<String, Object> data = getSharedObjectData(sharedObject);
		data.put(property, value);
	}

	@Override
	public void callSharedObjectMethod(final ISharedObject sharedObject, final String command, final Object... args) {
		sharedObjectFor(sharedObject).queueInvoke(command, args);
	}

	public void callRemote(final String command, final Responder callback, final Object... arguments) {
		// Without a responder the call goes out as a notification with no id, so no answer is
		// matched to it.
		if (callback == null) {
			notifyRemote(0, 0, command, null, arguments);
		} else {
			invokeOnChannel(0, 0, command, null, arguments, callback);
		}
	}

	@Override
	public void onUpdate(final Map<String, Object> status) {
		// Closing a manager removes it from the list being iterated; CopyOnWriteArrayList
		// iterators walk a snapshot, so this is allowed.
		for (final SharedObjectProxy manager : sharedObjects) {
			closeSharedObjectManager(manager);
		}

		for (final StreamInfo info : streams) {
			// Streams are only closed here; closeConnection clears the list afterwards.
			info.stream.close();
		}

		closeConnection(status);
	}

	public void setExecutor(final ExecutorService service) {
		dispatcher = service;
	}

	@Override
	public boolean playVideo(final INetStream stream, final IVideo video, final Object... arguments) {
		// Blocks the caller for up to createStreamTimeout until createStream's reply has attached
		// the info; returns false if it never arrives.
		final StreamInfo info = awaitStreamInfo(stream);

		if (info != null) {
			// Counting this play turns on media-timeout checks; closeStream decrements the count
			// again.
			playingStreamCount.incrementAndGet();
			info.audioEnabled = false;
			info.video = video;

			// The read buffer is created at most once per channel object, and only when
			// streamBufSize is positive.
			if ((playBuffer == null) && (streamBufSize > 0)) {
				rtmpProtocol.setReadBuffer(playBuffer = new byte[streamBufSize]);
			}

			// The play command goes out before the user-control message that carries the stream's
			// buffer length.
			sendStreamCommand(info, "play", ArgumentUtils.toArgArray(arguments));
			sendUserControl(new UserControlMessage(3, info.channel, info.getBufferLength()));

			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean publishStream(final INetStream stream, final String name, final String type) {
		final StreamInfo info = awaitStreamInfo(stream);

		if (info != null) {
			info.audioEnabled = true;
			info.video = null;
			// Publishing sends the same user-control type with length 0, and only then the publish
			// command with name and type.
			sendUserControl(new UserControlMessage(3, info.channel, 0));
			sendStreamCommand(info, "publish", new Object[] { name, type });

			return true;
		} else {
			return false;
		}
	}

	@Override
	public int getBufferLength(final INetStream stream) {
		final StreamInfo info = streamInfoOf(stream);

		// Reports the protocol's last timestamp on the channel rather than a byte count.
		return (info == null) ? 0 : rtmpProtocol.getLastTimestamp(info.channel);
	}

	@Override
	public int clearBuffer(final INetStream stream) {
		final StreamInfo info = streamInfoOf(stream);

		if (info == null) {
			return 0;
		}

		// The size is read before the video is cleared, so the caller gets the count from before
		// clearing.
		final int size = rtmpProtocol.getBytesReceived(info.channel);
		info.video.clear();
		return size;
	}

	@Override
	public int getSharedObjectVersion(final ISharedObject sharedObject) {
		return sharedObjectFor(sharedObject).getVersion();
	}

	public void setBufferTime(final int time) {
		rtmpProtocol.setBufferLength(time);
	}

	@Override
	public void writeVideo(final INetStream stream, final MediaData data) {
		final StreamInfo info = streamInfoOf(stream);

		if (info != null) {
			try {
				rtmpProtocol.sendVideo(info.streamId, info.channel, data);
			} catch (final IOException e) {
				reportIOError(info.listener, "Failed to send VideoData", e);
			}
		}
	}

	@Override
	public void receiveVideo(final INetStream stream, final boolean flag) {
		final StreamInfo info = streamInfoOf(stream);

		if (info != null) {
			if (!info.audioEnabled) {
				sendStreamCommand(info, "receiveVideo", Boolean.valueOf(flag));
			}
		}
	}

	@Override
	public int getFps(final INetStream stream) {
		final StreamInfo info = streamInfoOf(stream);

		return (info == null) ? 0 : rtmpProtocol.getFps(info.channel);
	}

	@Override
	public void writeFlvData(final INetStream stream, final MediaData data) {
		final StreamInfo info = streamInfoOf(stream);

		if (info != null) {
			try {
				rtmpProtocol.sendFlvData(info.streamId, info.channel, data);
			} catch (final IOException e) {
				reportIOError(info.listener, "Failed to send FlvData", e);
			}
		}
	}

	@Override
	public void flushSharedObject(final ISharedObject sharedObject) {
		this.closeSharedObjectManager(sharedObjectFor(sharedObject));
	}

	@Override
	public void pauseStream(final INetStream stream) {
		final StreamInfo info = streamInfoOf(stream);

		if (info != null) {
			if (!info.audioEnabled) {
				// The pause command carries a flag and the video's current time: pauseStream sends
				// true, and resumeStream sends the same command with false.
				sendStreamCommand(info, "pause", new Object[] { Boolean.valueOf(true), Double.valueOf(info.video.time()) });
			}
		}
	}

	public InetAddress getRemoteAddress() {
		return rtmpProtocol.getRemoteAddress();
	}

	@Override
	public void resumeStream(final INetStream stream) {
		final StreamInfo info = streamInfoOf(stream);

		if (info != null) {
			if (!info.audioEnabled) {
				sendStreamCommand(info, "pause", new Object[] { Boolean.valueOf(false), Double.valueOf(info.video.time()) });
			}
		}
	}

	public ProtocolLayerInfo getLayerInfo() {
		if (rtmpProtocol == idleStream) {
			return layerInfo;
		} else {
			final ProtocolLayerInfo li = rtmpProtocol.getLayerInfo();
			// Each live query stores a fresh copy, so after close the last copy taken before
			// shutdown is what gets returned.
			layerInfo = new ProtocolLayerInfo(li);
			return layerInfo;
		}
	}

	@Override
	public void closeStream(final INetStream stream) {
		final StreamInfo info = streamInfoOf(stream);

		// The contains check turns a second close of the same stream into a no-op.
		if ((info != null) && (streams.contains(info))) {
			sendStreamCommand(info, "closeStream", null);

			streams.remove(info);

			if (info.audioEnabled) {
				// A publishing stream is also deleted on the server, identified by its channel.
				callRemote("deleteStream", null, new Object[] { Integer.valueOf(info.channel) });

				// A closing status is synthesized only when the last onStatus code was not already
				// that one, so the listener does not receive it twice.
				if (!"NetStream.Unpublish.Success".equals(info.properties.get("code"))) {
					info.listener.onNetStatus(ConnectParamsBuilder.statusMessage("NetStream.Unpublish.Success", "Stream is closed."));
				}
			} else {
				// Balances the increment made in playVideo.
				playingStreamCount.decrementAndGet();

				if (!"NetStream.Play.Stop".equals(info.properties.get("code"))) {
					info.listener.onNetStatus(ConnectParamsBuilder.statusMessage("NetStream.Play.Stop", "Stream is closed."));
				}
			}
		}
	}

	public int getPendingCount() {
		return rtmpProtocol.getPendingCount();
	}

	/**
	 * Carries the reply for a call the server started and methodInvoker ran. Replies reuse the
	 * incoming call's id, held in type, so the server can match them; calls with id 0 get no reply
	 * at all.
	 */
	final class InvokeCallback implements IMethodInvoker.ICallback {
		private final Metadata invocation;

		public InvokeCallback(final Metadata event) {
			invocation = event;
		}

		@Override
		public void onException(final Exception e) {
			logger.log(2, "Method invocation failure", e, invocation.name, Arrays.toString(AmfUtil.argsOf(invocation.arg, invocation.value)));

			if (invocation.type != 0) {
				// Any failure is answered with the same fixed Call.Failed status, whatever the
				// exception was.
				invoke(invocation.type, 0, 0, "_error", null, ConnectParamsBuilder.errorMessage("NetConnection.Call.Failed", "Not found"), null);
			}
		}

		@Override
		public void onResult(final Object result) {
			if (invocation.type != 0) {
				invoke(invocation.type, 0, 0, "_result", null, result, null);
			}
		}

	}

	/**
	 * Completes attachStreamListener. A numeric result plus a counter value form the StreamInfo,
	 * which is stored both on the stream and in streams. A non-numeric result is only logged,
	 * leaving the stream without info, so play and publish time out.
	 */
	final class CreateStreamResponder implements Responder {
		private final INetStream stream;

		private final NetStreamListener callback;

		public CreateStreamResponder(final INetStream stream, final NetStreamListener callback) {
			this.stream = stream;
			this.callback = callback;
		}

		@Override
		public void onResult(final Object channelId) {
			if (channelId instanceof Number) {
				final int i = ((Number) channelId).intValue();
				final StreamInfo info = new StreamInfo(streamIdCounter.getAndIncrement(), i, stream, callback);

				((StreamInfoHolder) stream).setStreamInfo(info);
				streams.add(info);
			} else {
				logger.log(3, getClientName() + ": Invalid result for 'createStream' : " + channelId, null);
			}
		}

		@Override
		public void onStatus(final Map<String, Object> code) {
			callback.onNetStatus(code);
		}
	}

	/**
	 * Finishes connect when the server's reply arrives; the level moves to 3 only on success.
	 */
	final class ConnectResponder implements Responder {
		public ConnectResponder() {
		}

		@Override
		public void onResult(final Object code) {
			final Map<String, Object> arguments = AmfUtil.toMap(code);

			if ("NetConnection.Connect.Success".equals(arguments.get("code"))) {
				// An objectEncoding of exactly 0 switches the connection to AMF0 for later calls;
				// otherwise the configured encoding stays.
				if ((new Integer(0).equals(arguments.get("objectEncoding")))) {
					connection.objectEncoding(ObjectEncoding.AMF0);
				}

				setLevel(3);

				try {
					rtmpProtocol.sendWindowAckSize(windowAckSize);
					// With windowAckSize 131072 this records 32768; the recorded value never goes
					// below 1024.
					rtmpProtocol.getTrafficMonitor().recordPacket(false, Math.max(1024, windowAckSize / 4));
				} catch (final IOException e) {
					logger.log(2, "Failed to send 'WindowAcknowledgementSize' event", e, windowAckSize);
				}

				// Only sizes above 128 and up to 65536 are announced, and the outgoing size
				// changes only after the announcement has been sent.
				if (chunkSize > 128 && chunkSize <= 65536) {
					try {
						rtmpProtocol.sendChunkSize(chunkSize);
						rtmpProtocol.setOutChunkSize(chunkSize);
					} catch (final IOException e) {
						logger.log(2, "Failed to send 'SetChunkSize' event", e, windowAckSize);
					}
				}
				
				// Success goes straight to the listener, while failure goes through
				// notifyNetStatus, which also closes the connection.
				listener.onNetStatus(arguments);
			} else {
				notifyNetStatus(arguments, true);
			}
		}

		@Override
		public void onStatus(final Map<String, Object> code) {
			listener.onNetStatus(code);
		}
	}

	/**
	 * Protocol listener whose timestamp field holds the last position given by onRead or onWrite;
	 * media pushes and acknowledgement samples are stamped with it.
	 */
	final class EventHandler extends ProtocolConnection.NullListener {
		private final BandwidthEstimator ackWindow = new BandwidthEstimator();
		private long lastAckPosition = 0;
		/**
		 * Running total of acknowledged bytes, built from the differences between successive
		 * acknowledgement positions.
		 */
		private long bytesAcked = 0;
		private long timestamp = 0;

		public EventHandler() {
		}

		@Override
		public void onInactivityTimeout(final int channelId) {
			final Map<String, Object> statusMessage = ConnectParamsBuilder.statusMessage("NetConnection.Connect.InactivityTimeout", NetUtil.inactivityMessage(channelId));
			statusMessage.put("timeout", channelId);
			listener.onNetStatus(statusMessage);
		}

		@Override
		public void onWindowAckSize(final int channelId, final int value) {
			logger.log(0, "onWindowAcknowledgementSize", null, value);

			// With value 2500000 this records 1250000; small values are raised to 65536.
			rtmpProtocol.getTrafficMonitor().recordPacket(true, Math.max(65536, value / 2));

			if (listener != null) {
				listener.onWindowAckSize(value);
			}
		}

		@Override
		public void onError(final int level, final String message, final Exception e) {
			// Only levels below 3 are logged, and then at level 3.
			if (level < 3) {
				logger.log(3, message, e);
			}
		}

		@Override
		public void onUserControl(final int type, final UserControlMessage event) { // handle ping/pong request
			// The switch reads event.type, not the type parameter.
			switch (event.type) {
			case 0:
				final int streamId = event.first;

				// Id 0 and publishing streams are skipped; an unknown id yields nullStreamInfo,
				// whose EmptyVideo takes the call.
				if (streamId > 0) {
					final StreamInfo info = findStream(streamId, false, event);

					if (!info.audioEnabled) {
						info.video.clear();
						// The video is cleared and the buffer length is sent again for the same
						// channel.
						sendUserControl(new UserControlMessage(3, info.channel, info.getBufferLength()));
					}
				}

				break;
			case 1:
				final int eofStreamId = event.first;

				if (eofStreamId > 0) {
					final StreamInfo info = findStream(eofStreamId, false, null);

					if (!info.audioEnabled) {
						info.video.clearPlayBuffer();
					}
				}

				break;
			case 6:
				// Answered at once with a type 7 message that echoes the first value.
				final UserControlMessage uc = new UserControlMessage(7, event.first);
				sendUserControl(uc);

				break;
			case 4:
				final int recordedStreamId = event.first;

				if (recordedStreamId > 0) {
					final StreamInfo info = findStream(recordedStreamId, false, null);

					if (!info.audioEnabled) {
						info.video.reset();
					}
				}

				break;
			case 26:
				// SWF verification request: reply with the pending payload, if any
				final UserControlMessage swfVerification = new UserControlMessage(27, -1);
				swfVerification.payload = ((RtmpProtocol) rtmpProtocol).getPendingPayload().payload;
				if (swfVerification.payload != null) {
					sendUserControl(swfVerification);
				}
				break;
			default:
				logger.log(0, "onUserControlMessage", null, event);
				break;
			}
		}

		@Override
		public void onSetChunkSize(final int channelId, final int value) {
			logger.log(0, "onSetChunkSize", null, value);
			// The size is applied as received; values outside 128..65536 are only logged
			// afterwards.
			rtmpProtocol.setInChunkSize(value);

			if (value < 128 || value > 65536) {
				logger.log(2, "Invalid chunk size", null, value);
			}
		}

		@Override
		public void onRawError(final int packetId, final int type, final int transactionId, final byte[] packet, final Exception e) {
			logger.log(3, "onUnknownMessage(" + type + ")", e, ArrayUtil.toHexString(packet));
		}

		@Override
		public void onInvoke(final int channelId, final int type, final Metadata event) {
			// The second argument is passed on as the message stream id, so 0 routes to
			// connection-level handling.
			dispatchInvoke(type, connection.client(), event);
		}

		@Override
		public void onAudio(final int channelId, final int messageStreamId, final MediaData data) {
			// Audio, video and aggregate data are pushed with the last read or write position;
			// unknown ids land on nullStreamInfo.
			findStream(messageStreamId, false, data).pushAudio(timestamp, data);
		}

		@Override
		public void onAcknowledgement(final int packetId, final long channelId) {
			logger.log(0, "onAcknowledgement", null, channelId);

			// If the position grew, only the difference is added: from 4000 to 6000 adds 2000. A
			// smaller position counts in full, so 100 after a wrap adds 100.
			bytesAcked += (channelId > lastAckPosition) ? (channelId - lastAckPosition) : channelId; // detect overflow
			lastAckPosition = channelId;

			ackWindow.recordSample(timestamp, bytesAcked);
			final long kbps = ackWindow.getLastEstimate();
			final long bandwidth = ackWindow.getLongTermRate();
			final long rtt = ackWindow.getShortTermRate();

			// Reported only when both estimates are non-negative. The task reads timestamp and
			// bytesAcked as they stand when it runs, but the three rates as computed here.
			if (bandwidth >= 0 && rtt >= 0 && listener != null) {
				execute("onAcknowledgement", new Runnable() {
					@Override
					public void run() {
						listener.onBandwidth(timestamp, bytesAcked, kbps, bandwidth, rtmpProtocol.getPendingCount(), rtt);
					}
				});
			}
		}

		@Override
		public void onSharedObject(final int channelId, final SharedObjectMessage data) {
			handleSharedObjectMessage(data);
		}

		@Override
		public void onSetPeerBandwidth(final int channelId, final int value) {
			logger.log(0, "onSetPeerBandwidth", null, value);

			if (listener != null) {
				listener.onPeerBandwidth(value);
			}
		}

		@Override
		public void onVideo(final int channelId, final int messageStreamId, final MediaData data) {
			findStream(messageStreamId, false, data).pushVideo(timestamp, data);
		}

		@Override
		public void onNotify(final int channelId, final int messageStreamId, final Metadata event) {
			// As for replies, message stream 0 is the connection's own.
			final StreamInfo info = findStream(messageStreamId, false, null);
			// For unknown stream ids the sentinel's NullNetStream supplies the client object.
			dispatchInvoke(messageStreamId, messageStreamId == 0 ? connection.client() : info.stream.client(), event);
		}

		@Override
		public void onSharedEvent(final int channelId, final SharedObjectMessage data) {
			handleSharedObjectMessage(data);
		}

		@Override
		public void onRead(final long position) {
			timestamp = position;
		}

		@Override
		public void onAggregate(final int channelId, final int messageStreamId, final MediaData data) {
			findStream(messageStreamId, false, data).pushFlv(timestamp, data);
		}

		@Override
		public void onCommand(final int channelId, final int type, final Metadata event) {
			dispatchInvoke(type, connection.client(), event);
		}

		@Override
		public void onWrite(final long position) {
			timestamp = position;

			// Each write gives every shared object manager a flush, which sends what its queue
			// holds.
			if (!sharedObjects.isEmpty()) {
				for (final Iterator iterator = sharedObjects.iterator(); iterator.hasNext();) {
					final SharedObjectProxy manager = (SharedObjectProxy) iterator.next();

					manager.flush();
				}
			}
		}

		@Override
		public void onReply(final int channelId, final int messageStreamId, final Metadata event) {
			if ((messageStreamId == 0)) {
				dispatchInvoke(messageStreamId, connection.client(), event);
			} else {
				final StreamInfo info = findStream(messageStreamId, false, null);
				dispatchInvoke(messageStreamId, info.stream.client(), event);
			}
		}

		@Override
		public void onHeader(final ChunkEncoder.Header h) {
		}

		@Override
		public void onClosed(final String message) {
			notifyNetStatus(ConnectParamsBuilder.statusMessage("NetConnection.Connect.Closed", message), true);
			// The closed status is queued on the executor, while onClosed runs at once on the
			// calling thread.
			listener.onClosed(message);
		}

		@Override
		public void onLog(final String message, final Object... args) {
			logger.log(0, message, null, args);
		}

		@Override
		public void onFailure(final String original, final Exception e) {
			reportIOError(listener, original, e);
		}

		public void setTimestamp(final long timestamp) {
			// Pairs the last read or write position with the value supplied by FlowControlHandler.
			ackWindow.recordLongSample(this.timestamp, timestamp);
		}

		@Override
		public void onBytes(final long bytesReaded, final long chunkSize) {
			// This byte count is the value checkMediaTimeouts compares with each stream's
			// timestamp.
			checkMediaTimeouts(bytesReaded);
		}

	}

	/**
	 * Handles the protocol's bandwidth callbacks: reset sends an acknowledgement carrying the
	 * given value, and otherwise the value goes to the event handler's estimator.
	 */
	final class FlowControlHandler implements BandwidthMonitor.BandwidthListener {
		public FlowControlHandler() {
		}

		@Override
		public void onPacketSent(final boolean reset, final long timestamp) {
			if (reset) {
				try {
					rtmpProtocol.sendAcknowledgement(timestamp);
				} catch (final IOException e) {
					reportIOError(listener, "Failed to send 'Acknowledgement' " + timestamp + " event", e);
				}
			} else {
				eventHandler.setTimestamp(timestamp);
			}
		}

		@Override
		public void onPacketReceived(final boolean reset, final long timestamp) {
			// no callback handling
		}
	}
}
