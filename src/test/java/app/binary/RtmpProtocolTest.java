/*
 * Drives the RTMP engine entirely in memory: Wire captures everything it sends, Events records
 * chosen callbacks, and the test plays the server by feeding bytes to onData. The main test checks
 * that C0 and C1 go out at start, that a command queued during the handshake is released only
 * after the server's reply, and that the command is split into 128-byte chunks. It also checks
 * that incoming chunks are joined across reads and after a chunk size change. A separate test
 * checks how a shared object batches queued changes.
 */
package app.binary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quanoria.uv.ObjectEncoding;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import org.junit.Test;

/** The RTMP engine on bytes: handshake, chunking of what it sends, joining of what it reads. */
public class RtmpProtocolTest {

    /** Transport over byte arrays. */
    static final class Wire implements RtmpConnection {
        /**
         * Holds C0, C1, C2 and then every chunk in send order; the offsets used in the handshake
         * test depend on that order.
         */
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final ByteCounter counter = new ByteCounter();

        public BandwidthMonitor getTrafficMonitor() { return counter; }
        public String getName() { return "test"; }
        public void setListener(ConnectionListener listener) { }
        public void close() { }
        public void start() { }
        public InputStream openInput() { return null; }
        public OutputStream openOutput() { return out; }
        public int getState() { return 1; }
        public Map<String, Object> getInfo() { return null; }
    }

    /**
     * Records only chunk size changes, replies and user control messages, in arrival order, so the
     * count of 4 below covers exactly those.
     */
    static final class Events extends ProtocolConnection.NullListener {
        final List<Object> seen = new ArrayList<>();

        @Override
        public void onSetChunkSize(int csid, int chunkSize) { seen.add("chunkSize " + chunkSize); }

        @Override
        public void onReply(int csid, int streamId, Metadata m) { seen.add(m); }

        @Override
        public void onUserControl(int csid, UserControlMessage m) { seen.add(m); }
    }

    /** A shared object's queued changes: a call and a value of the same name both go in the batch. */
    @Test
    public void sharedObjectBatchKeepsACallBesideAValueOfItsName() {
        List<SharedObjectMessage> sent = new ArrayList<>();
        SharedObjectProxy so = new SharedObjectProxy("users_so", false, null, sent::add);
        so.getData().put("c1", 2);
        so.queueInvoke("c1", "x");
        so.getData().put("c1", 3);
        so.flush();
        // The batch holds event 6 (the call with its argument) and then event 3 (the value); the
        // later put of 3 replaced 2, so only the last value goes out.
        assertEquals("[SharedObjectMessage.Event [6,c1,[x]], SharedObjectMessage.Event [3,c1,3]]", sent.get(0).events.toString());
    }

    @Test
    public void handshakeThenChunkedCommandsBothWays() throws Exception {
        Wire wire = new Wire();
        Events events = new Events();
        RtmpProtocol protocol = new RtmpProtocol(65536, 65536);
        protocol.attachSession(wire);
        protocol.setListener(events);
        protocol.startHandshake(true, new HashMap<String, Object>());
        // Starting the handshake writes exactly C0 (version byte 3) and the 1536-byte C1, nothing
        // else.
        assertEquals(1 + 1536, wire.out.size());
        assertEquals(3, wire.out.toByteArray()[0]);

        // a command sent during the handshake waits for its end
        Map<String, Object> info = new LinkedHashMap<>();
        // A 200-character app name pushes the connect body past one 128-byte chunk, so type 3
        // continuation headers get exercised.
        info.put("app", new String(new char[200]).replace('\0', 'a'));
        protocol.sendInvoke(0, 0, new Metadata(1, "connect", info, new Object[0]), ObjectEncoding.AMF0);
        assertEquals(1 + 1536, wire.out.size());

        byte[] s1 = new byte[1536];
        new Random(1).nextBytes(s1);
        ByteArrayOutputStream server = new ByteArrayOutputStream();
        server.write(3);
        server.write(s1);
        // S0, a random S1 and an S2 copied from C1 arrive in one read; the engine must answer with
        // C2 and then release the queued connect.
        server.write(Arrays.copyOfRange(wire.out.toByteArray(), 1, 1 + 1536)); // S2 echoes C1
        protocol.onData(new ByteArrayInputStream(server.toByteArray()), server.size());

        byte[] sent = wire.out.toByteArray();
        assertArrayEquals(s1, Arrays.copyOfRange(sent, 1537, 1537 + 1536)); // C2 echoes S1
        byte[] chunks = Arrays.copyOfRange(sent, 1537 + 1536, sent.length);
        // type 0 header on chunk stream 3: command (20) on message stream 0, then type 3 headers every 128 bytes
        assertEquals(0x03, chunks[0]);
        // A type 0 header is the basic header byte, a 3-byte timestamp, a 3-byte length at offset
        // 4, the type id at offset 7 and a 4-byte stream id, so the body starts at 12.
        assertEquals(20, chunks[7]);
        int length = DataCodec.readInt24(chunks, 4);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Each later chunk is a one-byte type 3 header (0xC3: format 3, chunk stream 3) plus up to
        // 128 body bytes, hence the step of 129.
        for (int pos = 12; body.size() < length; pos += 129) {
            body.write(chunks, pos, Math.min(128, length - body.size()));
            if (body.size() < length) {
                assertEquals((byte) 0xC3, chunks[pos + 128]);
            }
        }
        Metadata connect = RtmpProtocol.decodeCommand(new ByteArrayInputStream(body.toByteArray()), null);
        assertEquals("connect", connect.name);
        assertEquals(1, connect.type);
        assertEquals(info, connect.arg);

        // the server's answer: 128-byte chunks cut across two reads, then a new chunk size and a ping
        byte[] result = command("_result", 1, info);
        byte[] reply = RtmpProtocol.encodeChunks(3, 20, 0, 0, result, 128);
        // The first 100 bytes end inside the first chunk, so no reply may be reported until the
        // rest arrives.
        protocol.onData(new ByteArrayInputStream(reply, 0, 100), 100);
        assertTrue(events.seen.isEmpty());
        protocol.onData(new ByteArrayInputStream(reply, 100, reply.length - 100), reply.length - 100);
        ByteArrayOutputStream more = new ByteArrayOutputStream();
        // Type 1 sets the chunk size to 256, so the next command is cut at 256 and can only be
        // joined with the new size.
        more.write(RtmpProtocol.encodeChunks(2, 1, 0, 0, new byte[] {0, 0, 1, 0}, 128));
        more.write(RtmpProtocol.encodeChunks(3, 20, 0, 0, command("onBWDone", 0, info), 256));
        more.write(RtmpProtocol.encodeChunks(2, 4, 0, 0, new byte[] {0, 6, 0, 0, 0, 9}, 256));
        protocol.onData(new ByteArrayInputStream(more.toByteArray()), more.size());

        assertEquals(4, events.seen.size());
        Metadata answer = (Metadata) events.seen.get(0);
        assertEquals("_result", answer.name);
        assertEquals(1, answer.type);
        // In a reply the fourth AMF value, after name, id and null, lands in value, while the
        // decoded connect carried its object in arg.
        assertEquals(info, answer.value);
        assertEquals("chunkSize 256", events.seen.get(1));
        assertEquals("onBWDone", ((Metadata) events.seen.get(2)).name);
        assertEquals(new UserControlMessage(6, 9), events.seen.get(3));
    }

    /**
     * A command body is the name, the transaction id as an AMF number, a null command object, and
     * then the value.
     */
    private static byte[] command(String name, int id, Object value) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        AmfWriter.writeValue(out, name, null, null);
        AmfWriter.writeValue(out, (double) id, null, null);
        AmfWriter.writeValue(out, null, null, null);
        AmfWriter.writeValue(out, value, null, null);
        return bytes.toByteArray();
    }
}
