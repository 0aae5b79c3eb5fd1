/*
 * Drives one RTMP connection over an RtmpConnection transport. attachSession opens the transport
 * with this object as its listener, startHandshake sends C0/C1, and each onData tick appends the
 * read bytes to an input buffer and runs parse. parse finishes the handshake, then joins chunks
 * into messages that onMessage decodes for the Listener. Outgoing messages are split into chunks
 * by sendMessage under writeLock and are queued until the handshake is done. handshakeState is
 * shared by reader, writers and timers, and the value 4 makes every later write fail.
 */
package app.binary;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.ObjectEncoding;
import com.quanoria.uv.ProtocolLayerInfo;
import com.quanoria.uv.amf.IObjectCreator;
import com.quanoria.uv.stream.MediaData;
import com.quanoria.uv.stream.support.MediaDataByteArray;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The RTMP engine of a connection: the handshake, the chunk stream in both directions and the
 * message codec. It runs on the transport's poll ticks ({@link #onData}) and reports each message
 * to the {@link ProtocolConnection.Listener}; onReply and onNotify carry command and data messages.
 */
public final class RtmpProtocol implements ProtocolConnection, RtmpConnection.ConnectionListener {

    /**
     * This is the size of C1, S1, C2 and S2; C0 and S0 add one version byte in front.
     */
    static final int HANDSHAKE_SIZE = 1536;

    /** Chunk stream ids of what this side sends. */
    private static final int CSID_CONTROL = 2;
    private static final int CSID_COMMAND = 3;
    private static final int CSID_AUDIO = 4;
    private static final int CSID_VIDEO = 6;
    /**
     * Data messages and commands on non-zero message streams go here. Video and aggregate messages
     * share CSID_VIDEO.
     */
    private static final int CSID_STREAM = 8;

    /**
     * This is used only to size the buffered output stream, clamped to between 1024 and 65536
     * bytes.
     */
    private final int sendBufferSize;
    /**
     * The handshake deadline is set from this when C0/C1 go out.
     */
    private int handshakeTimeout = 30;
    private int inactivityTimeout = -1;
    /**
     * A message whose header length exceeds this fails the read with an IOException before any of
     * its body is joined.
     */
    private int maxPacketSize = 2 * 1024 * 1024;
    /**
     * When set, outgoing media uses the frame's own timestamp if that is non-negative. Incoming
     * media then carries its absolute timestamp instead of -1.
     */
    private boolean absoluteTimestamps = false;
    /**
     * When set, the first received audio or video frame of a stream gets relative time 0 instead
     * of its own timestamp.
     */
    private boolean firstFrameTimeZero = true;
    private IObjectCreator objectCreator = null;
    private BandwidthMonitor.BandwidthListener bandwidthListener = null;

    /**
     * Using a NullListener lets every callback be invoked without a null check; setListener also
     * falls back to it when given null.
     */
    private Listener listener = new NullListener();
    private RtmpConnection session = null;
    /**
     * attachSession replaces this with the transport's counter, so traffic figures come from the
     * transport.
     */
    private BandwidthMonitor monitor = new ByteCounter();
    /**
     * This stays null until startHandshake, and writeRaw and flushPending rely on it being set by
     * then.
     */
    private OutputStream output = null;
    private InetAddress remoteAddress = null;
    /**
     * writeLock guards output, pendingWrites and pendingBytes. sendMessage and write both take it,
     * and Java's reentrant monitors allow that nesting.
     */
    private final Object writeLock = new Object();

    /** 0: C0/C1 not sent, 1: waiting for S0/S1, 2: waiting for S2, 3: done, 4: closed. */
    private int handshakeState = 0;
    /**
     * This is an absolute time in milliseconds, checked on each onData tick while the state is 1
     * or 2.
     */
    private long handshakeDeadline = 0;
    private byte[] swfHash = null;
    private int swfSize = 0;
    /**
     * These are the whole encoded chunk sequences written before the handshake finished, kept in
     * order. pendingBytes is their total size, as reported by getPendingCount and the layer info.
     */
    private final List<byte[]> pendingWrites = new ArrayList<byte[]>();
    private int pendingBytes = 0;

    /**
     * readBuffer is scratch space for one transport read. input accumulates the unparsed bytes, of
     * which only the first inputLength are valid.
     */
    private byte[] readBuffer;
    private byte[] input = new byte[0];
    private int inputLength = 0;
    private long lastReadTime = NetUtil.nowMillis();
    /**
     * This allows one inactivity report per silent period; every read clears it.
     */
    private boolean inactivityReported = false;

    /**
     * 128 is the chunk size in each direction until a Set Chunk Size changes it.
     */
    private int inChunkSize = 128;
    private int outChunkSize = 128;
    /**
     * Chunk state is keyed by chunk stream id. A stream's entry must first be created by a type 0
     * header.
     */
    private final Map<Integer, ChunkState> inChunks = new HashMap<Integer, ChunkState>();
    /**
     * Media statistics are keyed by message stream id, so the getters can read them while media()
     * adds entries.
     */
    private final Map<Integer, StreamStats> inStreams = new ConcurrentHashMap<Integer, StreamStats>();
    /**
     * This holds the last outgoing timestamp per streamId * 32 + type. For example, stream 1 video
     * is key 41, and since all media types are below 32 no two streams share a key.
     */
    private final Map<Integer, Long> outTimes = new HashMap<Integer, Long>();
    /**
     * The C1 time field is the number of milliseconds since this engine was created.
     */
    private final long startTime = NetUtil.nowMillis();
    /**
     * A type 27 user control whose payload is filled in when S1 arrives and a swfHash was
     * configured.
     */
    private final UserControlMessage pendingPayload = new UserControlMessage(27, 0);

    /** What the reader keeps per chunk stream: the last header and the message being joined. */
    static final class ChunkState {
        /**
         * timestamp is the absolute time of the current message. delta is the last type 1 or 2
         * delta, which a type 3 header reuses.
         */
        int timestamp;
        int delta;
        int length;
        int type;
        int streamId;
        /**
         * This records whether the stream's last header used the extended timestamp; type 3 chunks
         * inherit it and carry four more bytes.
         */
        boolean extended;
        /**
         * This is the body being joined from chunks; it is null between messages.
         */
        ByteArrayOutputStream message;
    }

    /** What the reader keeps per message stream for its media. */
    static final class StreamStats {
        long bytes;
        /**
         * A value of -1 means no frame yet. lastAudio and lastVideo feed the relative time of the
         * next frame of the same kind.
         */
        int lastTimestamp = -1;
        int lastAudio = -1;
        int lastVideo = -1;
        /**
         * frames counts media messages in the window starting at secondStart, and fps is the count
         * of the last window that completed.
         */
        int frames;
        long secondStart = NetUtil.nowMillis();
        int fps;
    }

    public RtmpProtocol(final int receiveBufferSize, final int sendBufferSize) {
        this.sendBufferSize = sendBufferSize;
        // The read buffer is clamped to between 4096 and 65536 bytes. For example, a receive
        // buffer of 1,000,000 gives 65536 and one of 1000 gives 4096.
        this.readBuffer = new byte[Math.max(4096, Math.min(receiveBufferSize, 64 * 1024))];
    }

    /** In seconds. */
    public void setHandshakeTimeout(final int seconds) {
        this.handshakeTimeout = seconds;
    }

    /** In seconds; 0 or less turns the check off. */
    public void setInactivityTimeout(final int seconds) {
        this.inactivityTimeout = seconds;
    }

    public void setMaxRtmpPacketSize(final int size) {
        this.maxPacketSize = size;
    }

    public void setMediaStreamAbsoluteTimestamp(final boolean absolute) {
        this.absoluteTimestamps = absolute;
    }

    public void setFirstMediaFrameTimeZero(final boolean zero) {
        this.firstFrameTimeZero = zero;
    }

    public void setObjectCreator(final IObjectCreator creator) {
        this.objectCreator = creator;
    }

    public void setBandwidthListener(final BandwidthMonitor.BandwidthListener listener) {
        this.bandwidthListener = listener;
    }

    /** The answer to the server's SWF verification request; its payload is null without one. */
    public UserControlMessage getPendingPayload() {
        return pendingPayload;
    }

    // ------------------------------------------------------------------------------------------
    // ProtocolConnection

    @Override
    public BandwidthMonitor getTrafficMonitor() {
        return monitor;
    }

    /**
     * Opens the transport; its events come to this engine. The encrypted handshake of RTMPE and
     * RTMPTE is not implemented, so those schemes fail here.
     */
    @Override
    public void attachSession(final RtmpConnection connection) throws IOException {
        if (connection.getInfo() != null && connection.getInfo().get("__use_encryption__") != null) {
            throw new IOException("The RTMPE handshake is not supported");
        }
        this.session = connection;
        this.monitor = connection.getTrafficMonitor();
        monitor.addListener(bandwidthListener);
        // The transport's setListener opens it, so from here on its events arrive in onConnected,
        // onData, onDisconnected and onError.
        connection.setListener(this);
    }

    @Override
    public void setListener(final Listener listener) {
        this.listener = listener == null ? new NullListener() : listener;
    }

    /**
     * Starts the handshake: the transport begins to poll and C0/C1 go out. The configuration's
     * swfHash (32 bytes) and swfSize prepare the answer to a SWF verification request.
     */
    @Override
    public void startHandshake(final boolean start, final Map<String, Object> config) throws IOException {
        // Only the first call with start set does anything; later calls, and any call with start
        // false, return at once.
        if (!start || handshakeState != 0) {
            return;
        }
        session.start();
        // The output buffer is clamped to between 1024 and 65536 bytes; for example, a send buffer
        // size of 0 gives 1024.
        output = new BufferedOutputStream(session.openOutput(), Math.max(1024, Math.min(sendBufferSize, 64 * 1024)));
        // Both values must have these types. If either is missing, pendingPayload keeps a null
        // payload.
        if (config != null && config.get("swfHash") instanceof byte[] && config.get("swfSize") instanceof Number) {
            swfHash = (byte[]) config.get("swfHash");
            swfSize = ((Number) config.get("swfSize")).intValue();
        }
        // C0 is the version byte 3. C1 follows with a 4-byte time, 4 bytes left zero by array
        // initialisation, and 1528 random bytes from offset 9.
        final byte[] c0c1 = new byte[1 + HANDSHAKE_SIZE];
        c0c1[0] = 3;
        final byte[] random = HandshakeUtils.randomBytes(HANDSHAKE_SIZE - 8);
        System.arraycopy(random, 0, c0c1, 9, random.length);
        DataCodec.putInt(c0c1, 1, (int) (NetUtil.nowMillis() - startTime));
        // For example, the default 30 seconds puts the deadline 30000 ms after C0/C1 go out.
        handshakeDeadline = NetUtil.nowMillis() + handshakeTimeout * 1000L;
        handshakeState = 1;
        // writeRaw bypasses write, which would only queue the bytes while the handshake is not
        // done.
        writeRaw(c0c1);
    }

    /** Closes the transport (RtmpChannel calls this with null on close). */
    @Override
    public void close(final String message) {
        // Setting state 4 first makes later writes throw, and onData's failure handler then stays
        // silent.
        handshakeState = 4;
        if (session != null) {
            session.close();
        }
    }

    @Override
    public int getBytesReceived(final int streamId) {
        final StreamStats s = inStreams.get(streamId);
        // Only audio, video and aggregate bodies are counted, through media().
        return s == null ? 0 : (int) s.bytes;
    }

    @Override
    public InetAddress getRemoteAddress() {
        return remoteAddress;
    }

    /** Frames of the stream received in the last full second. */
    @Override
    public int getFps(final int streamId) {
        final StreamStats s = inStreams.get(streamId);
        return s == null ? 0 : s.fps;
    }

    /** Latest media timestamp (ms) of the stream. */
    @Override
    public int getLastTimestamp(final int streamId) {
        final StreamStats s = inStreams.get(streamId);
        // The -1 that means no frame yet is reported as 0.
        return s == null ? 0 : Math.max(0, s.lastTimestamp);
    }

    @Override
    public ProtocolLayerInfo getLayerInfo() {
        // pendingBytes covers only the messages queued before the handshake finished.
        return ProtocolLayerInfos.createLayerInfo(monitor, pendingBytes, 0);
    }

    @Override
    public void sendAcknowledgement(final long bytesReceived) throws IOException {
        // Only the low 32 bits of the byte count are sent as the acknowledgement sequence number.
        sendControl(3, (int) bytesReceived);
    }

    /** Nothing to do here: RtmpChannel sends each stream's buffer length as a user control message. */
    @Override
    public void setBufferLength(final int length) {
    }

    /** Switches the outgoing chunk size (after the Set Chunk Size message went out). */
    @Override
    public void setOutChunkSize(final int chunkSize) {
        this.outChunkSize = chunkSize;
    }

    /** Applies the incoming chunk size the server announced. */
    @Override
    public void setInChunkSize(final int chunkSize) {
        // A chunk size of zero or less is ignored and the current size is kept.
        if (chunkSize > 0) {
            this.inChunkSize = chunkSize;
        }
    }

    @Override
    public void sendSharedObject(final SharedObjectMessage message, final ObjectEncoding encoding) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        final boolean amf3 = encoding == ObjectEncoding.AMF3;
        if (amf3) {
            // A leading 0 byte marks the AMF3 message type 16; without it the type is 19.
            out.write(0);
        }
        // Each message gets a fresh AmfContext, so AMF references never point into another
        // message; the same holds for notifies and commands.
        encodeSharedObject(out, message, new AmfContext(), objectCreator);
        sendMessage(CSID_COMMAND, amf3 ? 16 : 19, 0, 0, bytes.toByteArray());
    }

    @Override
    public int getPendingCount() {
        return pendingBytes;
    }

    @Override
    public void sendUserControl(final UserControlMessage message) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(message.type);
        // A message with a byte[] payload sends no first value. Type 3 adds the second value, and
        // the payload goes out raw. For example, the type 27 answer with its 42-byte payload makes
        // a 44-byte body.
        if (!(message.payload instanceof byte[])) {
            out.writeInt(message.first);
        }
        if (message.type == 3) {
            out.writeInt(message.second);
        }
        if (message.payload instanceof byte[]) {
            out.write((byte[]) message.payload);
        }
        // User control messages always go on stream 0 with timestamp 0.
        sendMessage(CSID_CONTROL, 4, 0, 0, bytes.toByteArray());
    }

    /** Sends Window Acknowledgement Size. */
    @Override
    public void sendWindowAckSize(final int windowSize) throws IOException {
        sendControl(5, windowSize);
    }

    /** Sends Set Chunk Size. */
    @Override
    public void sendChunkSize(final int chunkSize) throws IOException {
        sendControl(1, chunkSize);
    }

    /**
     * A call without answer: a command with transaction id 0 on the connection, a data message on
     * a stream.
     */
    @Override
    public void sendNotify(final int streamIndex, final int streamId, final Metadata message, final ObjectEncoding encoding) throws IOException {
        // On stream 0 the message is sent as a command, with message.type as its transaction id.
        if (streamId == 0) {
            sendInvoke(streamIndex, streamId, message, encoding);
            return;
        }
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final boolean amf3 = encoding == ObjectEncoding.AMF3;
        if (amf3) {
            bytes.write(0);
        }
        AmfDecoder.encode(bytes, message, new AmfContext(), objectCreator);
        // Type 15 is the AMF3 data message and type 18 the AMF0 one.
        sendMessage(CSID_STREAM, amf3 ? 15 : 18, streamId, 0, bytes.toByteArray());
    }

    /** A command: name, transaction id ({@link Metadata#type}), command object, arguments. */
    @Override
    public void sendInvoke(final int streamIndex, final int streamId, final Metadata message, final ObjectEncoding encoding) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        final boolean amf3 = encoding == ObjectEncoding.AMF3;
        if (amf3) {
            out.write(0);
        }
        final AmfContext context = new AmfContext();
        AmfWriter.writeValue(out, message.name, context, objectCreator);
        // The transaction id goes out as an AMF number, hence the Double.
        AmfWriter.writeValue(out, Double.valueOf(message.type), context, objectCreator);
        // The command object slot is always written, even when arg is null, because the argument
        // positions depend on it; AmfDecoder.encode instead drops a null arg.
        AmfWriter.writeValue(out, message.arg, context, objectCreator);
        AmfDecoder.writeValues(out, message.value, context, objectCreator);
        out.flush();
        // Commands on the connection use chunk stream 3, and commands on a media stream use chunk
        // stream 8.
        sendMessage(streamId == 0 ? CSID_COMMAND : CSID_STREAM, amf3 ? 17 : 20, streamId, 0, bytes.toByteArray());
    }

    /** Audio (RtmpChannel's writeAudio). */
    @Override
    public void sendAudio(final int streamIndex, final int streamId, final MediaData data) throws IOException {
        sendMediaMessage(CSID_AUDIO, 8, streamId, data);
    }

    /** Video (RtmpChannel's writeVideo). */
    @Override
    public void sendVideo(final int streamIndex, final int streamId, final MediaData data) throws IOException {
        sendMediaMessage(CSID_VIDEO, 9, streamId, data);
    }

    /** FLV tags as an aggregate message (RtmpChannel's writeFlvData). */
    @Override
    public void sendFlvData(final int streamIndex, final int streamId, final MediaData data) throws IOException {
        sendMediaMessage(CSID_VIDEO, 22, streamId, data);
    }

    /** The play buffer; it becomes the buffer the reader reads the transport into. */
    @Override
    public void setReadBuffer(final byte[] buffer) {
        // A null or smaller buffer is ignored, so the read buffer only ever grows.
        if (buffer != null && buffer.length > readBuffer.length) {
            readBuffer = buffer;
        }
    }

    // ------------------------------------------------------------------------------------------
    // writing

    private void sendControl(final int type, final int value) throws IOException {
        // This is the 4-byte body shared by the protocol control messages Set Chunk Size (1),
        // Acknowledgement (3) and Window Acknowledgement Size (5).
        final byte[] body = new byte[4];
        DataCodec.putInt(body, 0, value);
        sendMessage(CSID_CONTROL, type, 0, 0, body);
    }

    private void sendMediaMessage(final int csid, final int type, final int streamId, final MediaData data) throws IOException {
        final long time;
        synchronized (outTimes) {
            final Long last = outTimes.get(streamId * 32 + type);
            // In absolute mode a non-negative frame timestamp is used as it is. Otherwise relative
            // times accumulate: for example, a last time of 1000 and an rtime of 40 give 1040, and
            // a negative rtime counts as 0.
            if (absoluteTimestamps && data.timestamp >= 0) {
                time = data.timestamp;
            } else {
                time = (last == null ? 0 : last) + Math.max(0, data.rtime);
            }
            outTimes.put(streamId * 32 + type, time);
        }
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream(data.size());
        data.write(bytes, 0, data.size());
        // The long time is cast to int for the chunk header.
        sendMessage(csid, type, streamId, (int) time, bytes.toByteArray());
    }

    /** Splits a message into chunks: a type 0 header, then type 3 headers. */
    void sendMessage(final int csid, final int type, final int streamId, final int timestamp, final byte[] body) throws IOException {
        // Holding the lock across encoding and writing keeps the chunks of two messages from
        // interleaving on one connection.
        synchronized (writeLock) {
            write(encodeChunks(csid, type, streamId, timestamp, body, outChunkSize));
        }
    }

    static byte[] encodeChunks(final int csid, final int type, final int streamId, final int timestamp, final byte[] body, final int chunkSize) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream(body.length + 16);
        // Times of 0xFFFFFF or more, taken as unsigned, are extended: the 3-byte field holds
        // 0xFFFFFF and every chunk, type 3 ones included, carries the full 4-byte time. For
        // example, 20,000,000 ms is extended.
        final boolean extended = (timestamp & 0xFFFFFFFFL) >= 0xFFFFFF;
        int offset = 0;
        do {
            if (offset == 0) {
                // The one-byte basic header with format 0 holds only the low six bits of the chunk
                // stream id; the ids used here, 2 to 8, all fit.
                out.write(csid & 0x3F);
                final byte[] header = new byte[11];
                DataCodec.putInt24(header, 0, extended ? 0xFFFFFF : timestamp);
                DataCodec.putInt24(header, 3, body.length);
                header[6] = (byte) type;
                // The message stream id is written little-endian, unlike the other header fields.
                header[7] = (byte) streamId;
                header[8] = (byte) (streamId >> 8);
                header[9] = (byte) (streamId >> 16);
                header[10] = (byte) (streamId >> 24);
                out.write(header, 0, header.length);
            } else {
                // 0xC0 sets format 3, so only the chunk stream id is repeated.
                out.write(0xC0 | (csid & 0x3F));
            }
            if (extended) {
                final byte[] ts = new byte[4];
                DataCodec.putInt(ts, 0, timestamp);
                out.write(ts, 0, 4);
            }
            // For example, a 300-byte body with chunk size 128 gives chunks of 128, 128 and 44
            // bytes. The do-while still emits one header for an empty body.
            final int n = Math.min(chunkSize, body.length - offset);
            out.write(body, offset, n);
            offset += n;
        } while (offset < body.length);
        return out.toByteArray();
    }

    /** Writes at once after the handshake, holds the bytes until then. */
    private void write(final byte[] bytes) throws IOException {
        synchronized (writeLock) {
            // A closed connection throws here. Before the handshake is done, messages wait in
            // order in pendingWrites.
            if (handshakeState == 4) {
                throw new IOException("Connection is closed");
            }
            if (handshakeState != 3) {
                pendingWrites.add(bytes);
                pendingBytes += bytes.length;
                return;
            }
            output.write(bytes);
            output.flush();
        }
    }

    private void writeRaw(final byte[] bytes) throws IOException {
        // There is no state check here, which the handshake packets need because they go out
        // before state 3.
        synchronized (writeLock) {
            output.write(bytes);
            output.flush();
        }
    }

    private void flushPending() throws IOException {
        synchronized (writeLock) {
            for (final byte[] b : pendingWrites) {
                output.write(b);
            }
            output.flush();
            pendingWrites.clear();
            pendingBytes = 0;
        }
    }

    // ------------------------------------------------------------------------------------------
    // transport events

    @Override
    public void onConnected(final InetAddress address) {
        this.remoteAddress = address;
    }

    /** A poll tick: reads what the transport has, runs the parser and the timers. */
    @Override
    public void onData(final InputStream in, final int available) {
        // One timestamp serves every check and callback of this tick.
        final long now = NetUtil.nowMillis();
        try {
            if (in != null && available > 0) {
                int left = available;
                while (left > 0) {
                    // Reads continue until the announced byte count is consumed and stop early at
                    // end of stream.
                    final int n = in.read(readBuffer, 0, Math.min(left, readBuffer.length));
                    if (n < 0) {
                        break;
                    }
                    append(readBuffer, n);
                    left -= n;
                }
                // The inactivity clock restarts only on ticks that brought data.
                lastReadTime = now;
                inactivityReported = false;
                listener.onRead(now);
                parse();
            }
            // Only states 1 and 2 have a deadline; before startHandshake there is none to expire.
            if (handshakeState > 0 && handshakeState < 3 && now > handshakeDeadline) {
                handshakeState = 4;
                listener.onFailure("Handshake timeout (" + handshakeTimeout + "s) is expired", null);
                return;
            }
            // For example, a 20-second timeout is reported once after 20000 ms without data, and
            // again only after a new read.
            if (inactivityTimeout > 0 && !inactivityReported && now - lastReadTime > inactivityTimeout * 1000L) {
                inactivityReported = true;
                listener.onInactivityTimeout(inactivityTimeout * 1000);
            }
            // onWrite is signalled only once the connection is usable for messages.
            if (handshakeState == 3) {
                listener.onWrite(now);
            }
            // onBytes is called on every tick that gets this far, with the announced count even
            // when it is 0.
            listener.onBytes(now, available);
        } catch (final Exception e) {
            // Only the first failure is reported. Exceptions after the state has become 4 are
            // dropped.
            if (handshakeState != 4) {
                handshakeState = 4;
                listener.onFailure("RTMP protocol failure", e);
            }
        }
    }

    @Override
    public void onDisconnected(final String reason) {
        handshakeState = 4;
        // A closed event is always reported, with a default text when the transport gives no
        // reason.
        listener.onClosed(reason == null ? "Connection is closed" : reason);
    }

    @Override
    public void onError(final String message) {
        if (handshakeState != 4) {
            handshakeState = 4;
            listener.onFailure(message, null);
        }
    }

    // ------------------------------------------------------------------------------------------
    // reading

    private void append(final byte[] bytes, final int n) {
        if (inputLength + n > input.length) {
            // The buffer grows to the larger of the exact need and double its size. For example, a
            // 4096-byte input with 4000 bytes used, plus 500 more, grows to 8192.
            final byte[] grown = new byte[Math.max(inputLength + n, input.length * 2)];
            System.arraycopy(input, 0, grown, 0, inputLength);
            input = grown;
        }
        System.arraycopy(bytes, 0, input, inputLength, n);
        inputLength += n;
    }

    private void consume(final int n) {
        // The unread rest is shifted to the front, so parsed positions always start at 0.
        System.arraycopy(input, n, input, 0, inputLength - n);
        inputLength -= n;
    }

    /** Runs the handshake, then reads every complete chunk in the input. */
    void parse() throws IOException {
        // S0 and S1 are taken together once 1537 bytes are in; version bytes 3 and 6 are accepted.
        if (handshakeState == 1 && inputLength >= 1 + HANDSHAKE_SIZE) {
            if (input[0] != 3 && input[0] != 6) {
                throw new IOException("Unsupported RTMP version " + input[0]);
            }
            final byte[] s1 = new byte[HANDSHAKE_SIZE];
            System.arraycopy(input, 1, s1, 0, HANDSHAKE_SIZE);
            consume(1 + HANDSHAKE_SIZE);
            if (swfHash != null) {
                final byte[] key = new byte[32];
                // The last 32 bytes of S1 are the HMAC key for the verification answer.
                System.arraycopy(s1, HANDSHAKE_SIZE - 32, key, 0, 32);
                pendingPayload.payload = swfVerification(key, swfHash, swfSize);
            }
            handshakeState = 2;
            // S1 is echoed back as C2 through writeRaw, because state 2 would still queue an
            // ordinary write.
            writeRaw(s1);
        }
        if (handshakeState == 2 && inputLength >= HANDSHAKE_SIZE) {
            // S2 is skipped without its contents being checked.
            consume(HANDSHAKE_SIZE);
            handshakeState = 3;
            // Messages sent before this point now go out in their original order.
            flushPending();
        }
        if (handshakeState == 3) {
            int pos = 0;
            int used;
            // Complete chunks are read one after another from the front. The first incomplete one
            // returns 0, and its bytes stay in the input for the next tick.
            while ((used = readChunk(pos)) > 0) {
                pos += used;
            }
            // The consumed bytes are removed only after the loop, because readChunk takes
            // positions relative to the current buffer.
            consume(pos);
        }
    }

    /** Answer to a SWF verification request: 1, 1, the size twice, HMAC-SHA256 of the SWF hash. */
    static byte[] swfVerification(final byte[] key, final byte[] swfHash, final int swfSize) {
        final HmacDigest hmac = new HmacDigest(new Sha256Digest());
        hmac.setKey(key, 0, key.length);
        // The HMAC is keyed with the S1 tail and computed over the configured SWF hash, which
        // gives a 32-byte MAC and a 42-byte payload.
        hmac.update(swfHash, 0, swfHash.length);
        final byte[] mac = hmac.computeMac();
        final byte[] payload = new byte[10 + mac.length];
        payload[0] = 1;
        payload[1] = 1;
        DataCodec.putInt(payload, 2, swfSize);
        DataCodec.putInt(payload, 6, swfSize);
        System.arraycopy(mac, 0, payload, 10, mac.length);
        return payload;
    }

    /** Reads one chunk at the given input position; returns its size, 0 when it is incomplete. */
    private int readChunk(final int start) throws IOException {
        // Each length check returns 0 without changing any state, so an incomplete chunk is read
        // again from its start later.
        if (inputLength < start + 1) {
            return 0;
        }
        int pos = start;
        final int fmt = (input[pos] & 0xFF) >> 6;
        int csid = input[pos] & 0x3F;
        pos++;
        // Basic header id 0 means one more byte and id 1 means two more, little-endian. For
        // example, the bytes 0x01 and 0x02 give 64 + 1 + 512 = 577.
        if (csid == 0) {
            if (inputLength < start + 2) {
                return 0;
            }
            csid = 64 + (input[pos] & 0xFF);
            pos++;
        } else if (csid == 1) {
            if (inputLength < start + 3) {
                return 0;
            }
            csid = 64 + (input[pos] & 0xFF) + ((input[pos + 1] & 0xFF) << 8);
            pos += 2;
        }
        // Header formats 0 to 3 carry 11, 7, 3 and 0 bytes of message header.
        final int headerSize = fmt == 0 ? 11 : fmt == 1 ? 7 : fmt == 2 ? 3 : 0;
        if (inputLength < pos + headerSize) {
            return 0;
        }
        ChunkState state = inChunks.get(csid);
        if (state == null) {
            // A chunk stream seen for the first time must start with a type 0 header, because the
            // other formats rely on earlier values.
            if (fmt != 0) {
                throw new IOException("Chunk stream " + csid + " starts without a full header");
            }
            state = new ChunkState();
        }
        // Fields missing from the header are inherited from the stream's last header; a type 3
        // header inherits them all.
        int time = 0;
        int length = state.length;
        int type = state.type;
        int streamId = state.streamId;
        boolean extended = state.extended;
        if (fmt < 3) {
            time = DataCodec.readInt24(input, pos);
            extended = time == 0xFFFFFF;
            if (fmt < 2) {
                length = DataCodec.readInt24(input, pos + 3);
                type = input[pos + 6] & 0xFF;
                if (fmt == 0) {
                    streamId = DataCodec.readIntLE(input, pos + 7);
                }
            }
        }
        pos += headerSize;
        // A type 3 chunk on an extended stream also carries 4 time bytes. They are skipped, and
        // the time comes from the stream's state.
        if (extended) {
            if (inputLength < pos + 4) {
                return 0;
            }
            if (fmt < 3) {
                time = DataCodec.readInt(input, pos);
            }
            pos += 4;
        }
        // The size limit is checked from the header length before any body bytes are stored.
        if (length > maxPacketSize) {
            throw new IOException("RTMP packet of " + length + " bytes is larger than " + maxPacketSize);
        }
        final int have = state.message == null ? 0 : state.message.size();
        // The chunk carries the rest of the message, up to the chunk size. For example, length 300
        // with 256 bytes joined and chunk size 128 gives 44.
        final int n = Math.min(inChunkSize, length - have);
        if (inputLength < pos + n) {
            return 0;
        }
        // The chunk is complete: take its header over.
        if (state.message == null) {
            if (fmt == 0) {
                state.timestamp = time;
            } else if (fmt < 3) {
                state.delta = time;
                state.timestamp += time;
            } else {
                state.timestamp += state.delta;
            }
            state.message = new ByteArrayOutputStream(length);
        }
        if (fmt == 0) {
            // A type 0 header clears the delta, so a following type 3 message keeps the same
            // timestamp.
            state.delta = 0;
        }
        state.length = length;
        state.type = type;
        state.streamId = streamId;
        state.extended = extended;
        // The header is stored only once the chunk is known to be complete, so an incomplete read
        // leaves the state untouched.
        inChunks.put(csid, state);
        state.message.write(input, pos, n);
        if (state.message.size() >= length) {
            final byte[] body = state.message.toByteArray();
            // Clearing the body makes the next chunk of this stream start a new message.
            state.message = null;
            onMessage(csid, type, streamId, state.timestamp, body);
        }
        // This returns the total bytes of the chunk: basic header, message header, any extended
        // time, and data.
        return pos + n - start;
    }

    /** Hands a whole message to the listener. */
    private void onMessage(final int csid, final int type, final int streamId, final int timestamp, final byte[] body) throws IOException {
        switch (type) {
            case 1:
                // The top bit of the chunk size is masked off.
                setInChunkSize(DataCodec.readInt(body, 0) & 0x7FFFFFFF);
                listener.onSetChunkSize(csid, DataCodec.readInt(body, 0) & 0x7FFFFFFF);
                break;
            case 2:
                // An Abort message names a chunk stream, whose partly joined message is dropped.
                final ChunkState aborted = inChunks.get(DataCodec.readInt(body, 0));
                if (aborted != null) {
                    aborted.message = null;
                }
                break;
            case 3:
                // The sequence number is read as unsigned 32 bits.
                listener.onAcknowledgement(csid, DataCodec.readInt(body, 0) & 0xFFFFFFFFL);
                break;
            case 4:
                listener.onUserControl(csid, decodeUserControl(body));
                break;
            case 5:
                listener.onWindowAckSize(csid, DataCodec.readInt(body, 0));
                break;
            case 6:
                listener.onSetPeerBandwidth(csid, DataCodec.readInt(body, 0));
                break;
            case 8:
                // media() updates the stream's statistics before the listener sees the frame.
                listener.onAudio(csid, streamId, media(streamId, type, timestamp, body));
                break;
            case 9:
                listener.onVideo(csid, streamId, media(streamId, type, timestamp, body));
                break;
            case 22:
                listener.onAggregate(csid, streamId, media(streamId, type, timestamp, body));
                break;
            case 15:
            case 18:
                // Types 15, 17 and 16 are the AMF3 forms of data, command and shared object
                // messages.
                listener.onNotify(csid, streamId, AmfDecoder.decode(amfBody(body, type == 15), new AmfContext(), objectCreator));
                break;
            case 17:
            case 20:
                listener.onReply(csid, streamId, decodeCommand(amfBody(body, type == 17), objectCreator));
                break;
            case 16:
            case 19:
                listener.onSharedObject(csid, decodeSharedObject(amfBody(body, type == 16), new AmfContext(), objectCreator));
                break;
            default:
                // Unknown message types reach the listener raw, with no exception.
                listener.onRawError(csid, type, timestamp, body, null);
        }
    }

    /** The AMF part of a message body; AMF3 messages start with a format byte 0. */
    private static InputStream amfBody(final byte[] body, final boolean amf3) {
        // Only a leading 0 byte is skipped. For example, an AMF3 body that starts with 0x02 is
        // read whole.
        final int skip = amf3 && body.length > 0 && body[0] == 0 ? 1 : 0;
        return new ByteArrayInputStream(body, skip, body.length - skip);
    }

    static UserControlMessage decodeUserControl(final byte[] body) {
        final int type = DataCodec.readShort(body, 0) & 0xFFFF;
        // The first value is read only from bodies of at least 6 bytes. The second is kept only
        // for type 3, and is -1 otherwise.
        final int first = body.length >= 6 ? DataCodec.readInt(body, 2) : 0;
        final int second = body.length >= 10 ? DataCodec.readInt(body, 6) : -1;
        return new UserControlMessage(type, first, type == 3 ? second : -1);
    }

    /** A command: name, transaction id, command object, then the arguments as in {@link AmfDecoder}. */
    static Metadata decodeCommand(final InputStream in, final IObjectCreator creator) throws IOException {
        final DataInputStream din = new DataInputStream(in);
        final AmfContext context = new AmfContext();
        final String name = (String) Amf0Reader.readValue(din, context, creator);
        // The transaction id and command object are optional, and a missing or non-numeric id
        // becomes 0.
        final Object id = din.available() > 0 ? Amf0Reader.readValue(din, context, creator) : null;
        final Object commandObject = din.available() > 0 ? Amf0Reader.readValue(din, context, creator) : null;
        final List<Object> args = new ArrayList<Object>(2);
        while (din.available() > 0) {
            args.add(Amf0Reader.readValue(din, context, creator));
        }
        // The arguments pass through AmfDecoder.rest, so none gives null, one gives the value
        // itself and more give an array.
        return new Metadata(id instanceof Number ? ((Number) id).intValue() : 0, name, commandObject, AmfDecoder.rest(args));
    }

    private MediaData media(final int streamId, final int type, final int timestamp, final byte[] body) {
        StreamStats s = inStreams.get(streamId);
        if (s == null) {
            s = new StreamStats();
            inStreams.put(streamId, s);
        }
        s.bytes += body.length;
        s.lastTimestamp = timestamp;
        final long now = NetUtil.nowMillis();
        // Once 1000 ms have passed since the window began, the window's count becomes fps. Audio,
        // video and aggregate frames are counted together.
        if (now - s.secondStart >= 1000) {
            s.fps = s.frames;
            s.frames = 0;
            s.secondStart = now;
        }
        s.frames++;
        final int last = type == 8 ? s.lastAudio : s.lastVideo;
        // The relative time is the gap to the last frame of the same kind; aggregates count as
        // video. For example, video at 1000 and then 1040 gives 40, and a first frame gives 0 or
        // its own timestamp.
        final int rtime = last < 0 ? (firstFrameTimeZero ? 0 : timestamp) : timestamp - last;
        if (type == 8) {
            s.lastAudio = timestamp;
        } else {
            s.lastVideo = timestamp;
        }
        // Outside absolute mode the absolute timestamp is passed as -1.
        return new MediaDataByteArray(rtime, absoluteTimestamps ? timestamp : -1, new ByteArray(body));
    }

    // ------------------------------------------------------------------------------------------
    // shared object messages: name, version, flags (persistent = 2), 4 reserved bytes, then events
    // of type (1 byte), length (4 bytes) and body

    static void encodeSharedObject(final DataOutputStream out, final SharedObjectMessage message, final ReferenceTable context, final IObjectCreator creator) throws IOException {
        // writeUTF writes a 2-byte length and then the name, followed by version, flags and a
        // reserved 0.
        out.writeUTF(message.name);
        out.writeInt(message.version);
        out.writeInt(message.persistent ? 2 : 0);
        out.writeInt(0);
        for (final SharedObjectMessage.SharedObjectEvent event : message.events) {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final DataOutputStream body = new DataOutputStream(bytes);
            // Types 3 and 4 carry a key and a value, types 5, 9 and 10 only a key, and type 6 a
            // name and its arguments. Any other type gets an empty body.
            switch (event.type) {
                case 3:
                case 4:
                    body.writeUTF(event.key);
                    AmfWriter.writeValue(body, event.data, context, creator);
                    break;
                case 5:
                case 9:
                case 10:
                    body.writeUTF(event.key);
                    break;
                case 6:
                    AmfWriter.writeValue(body, event.key, context, creator);
                    AmfDecoder.writeValues(body, event.data, context, creator);
                    break;
                default:
                    break;
            }
            // The body is built first so that its length can precede it.
            body.flush();
            out.writeByte(event.type);
            out.writeInt(bytes.size());
            bytes.writeTo(out);
        }
        out.flush();
    }

    static SharedObjectMessage decodeSharedObject(final InputStream in, final ReferenceTable context, final IObjectCreator creator) throws IOException {
        final DataInputStream din = new DataInputStream(in);
        final String name = din.readUTF();
        final int version = din.readInt();
        // Only the persistent bit, value 2, is taken from the flags.
        final boolean persistent = (din.readInt() & 2) != 0;
        din.readInt();
        final SharedObjectMessage message = new SharedObjectMessage(name, version, persistent);
        while (din.available() > 0) {
            final int type = din.readUnsignedByte();
            // Each event's body is read whole into its own stream, so parsing one event cannot run
            // into the next.
            final byte[] data = new byte[din.readInt()];
            din.readFully(data);
            final DataInputStream body = new DataInputStream(new ByteArrayInputStream(data));
            final SharedObjectMessage.SharedObjectEvent event = new SharedObjectMessage.SharedObjectEvent(type);
            switch (type) {
                case 3:
                case 4:
                    event.key = body.readUTF();
                    // A missing value is read as null.
                    event.data = body.available() > 0 ? Amf0Reader.readValue(body, context, creator) : null;
                    break;
                case 5:
                case 9:
                case 10:
                    event.key = body.readUTF();
                    break;
                case 6: {
                    event.key = (String) Amf0Reader.readValue(body, context, creator);
                    final List<Object> args = new ArrayList<Object>();
                    while (body.available() > 0) {
                        args.add(Amf0Reader.readValue(body, context, creator));
                    }
                    // The arguments are always kept as an array, even when there are none or one,
                    // unlike AmfDecoder.rest.
                    event.data = args.toArray();
                    break;
                }
                case 7:
                    // In type 7 both the key and the value are optional.
                    event.key = body.available() > 0 ? (String) Amf0Reader.readValue(body, context, creator) : null;
                    event.data = body.available() > 0 ? Amf0Reader.readValue(body, context, creator) : null;
                    break;
                default:
                    // Events of other types are kept with their type only.
                    break;
            }
            message.events.add(event);
        }
        return message;
    }
}
