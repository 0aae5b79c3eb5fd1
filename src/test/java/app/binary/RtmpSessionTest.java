/*
 * Runs the real client channel against a loopback server thread that plays a minimal RTMP server.
 * The thread answers the handshake, reads the connect, replies with success and then runs each
 * test's script. Results come back through two blocking queues: serverSaw for what the server read
 * and client for what the client received. Each queue is polled with a five-second limit, so a
 * hang fails as a null instead of blocking. Each test calls connect first, and close tears down
 * the channel, executors and socket afterwards.
 */
package app.binary;

import static org.junit.Assert.assertEquals;

import com.quanoria.logger.support.Loggers;
import com.quanoria.uv.ProtocolLayerInfo;
import com.quanoria.uv.Responder;
import com.quanoria.uv.client.rtmp.INetStream;
import com.quanoria.uv.client.rtmp.ISharedObject;
import com.quanoria.uv.client.rtmp.SharedObject;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;

/**
 * The client core behind the licence check (RtmpChannel with RtmpProtocol over RtmpSocketConnection)
 * against a scripted server on this machine: connect, then a call, or a shared object.
 */
public class RtmpSessionTest {

    /** The connection as RtmpChannel sees it: configuration, encoding and client object. */
    static final class Connection extends AbstractNetConnection {
        /**
         * Every method declared here is an empty stub; the tests only use configuration() and
         * client(...) from AbstractNetConnection.
         */
        public void addHeader(String name, boolean mustUnderstand, Object data) { }
        public void call(String command, Responder responder, Object... arguments) { }
        public void close() { }
        public boolean connected() { return false; }
        public String connectedProxyType() { return "none"; }
        public INetStream createNetStream() { return null; }
        public ISharedObject createSharedObject(String name, boolean persistent) { return null; }
        public ProtocolLayerInfo getInfo() { return null; }
        public int getUploadBufferSize() { return 0; }
        public void setMaxUploadBandwidth(int max) { }
        public boolean usingTLS() { return false; }
    }

    /** Reads the client's messages up to one of the given type: type 0 and 3 chunk headers, 128-byte chunks. */
    private static byte[] readMessage(DataInputStream in, int type) throws Exception {
        while (true) {
            int first = in.readUnsignedByte();
            // A message must start with a type 0 header (format 0 in the top two bits), and each
            // later chunk with the matching one-byte type 3 header.
            assertEquals(0, first >> 6);
            byte[] header = new byte[11];
            in.readFully(header);
            // The length is the 24-bit field after the 3-byte timestamp; header[6] is the message
            // type id.
            int length = DataCodec.readInt24(header, 3);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            while (body.size() < length) {
                if (body.size() > 0) {
                    assertEquals(0xC0 | (first & 0x3F), in.readUnsignedByte());
                }
                byte[] chunk = new byte[Math.min(128, length - body.size())];
                in.readFully(chunk);
                body.write(chunk);
            }
            // Messages of any other type are read in full and dropped, so the call blocks until
            // one of the wanted type arrives.
            if (header[6] == type) {
                return body.toByteArray();
            }
        }
    }

    private static Metadata readCommand(DataInputStream in) throws Exception {
        return RtmpProtocol.decodeCommand(new ByteArrayInputStream(readMessage(in, 20)), null);
    }

    /** What the server does after the connect. */
    interface Script {
        void run(DataInputStream in, OutputStream out) throws Exception;
    }

    private static void sendCommand(OutputStream out, String name, int id, Object info) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream amf = new DataOutputStream(body);
        AmfWriter.writeValue(amf, name, null, null);
        AmfWriter.writeValue(amf, (double) id, null, null);
        AmfWriter.writeValue(amf, null, null, null);
        AmfWriter.writeValue(amf, info, null, null);
        // Sent on chunk stream 3 as type 20 in 128-byte chunks, RTMP's default chunk size, since
        // this server never announces another.
        out.write(RtmpProtocol.encodeChunks(3, 20, 0, 0, body.toByteArray(), 128));
        out.flush();
    }

    /**
     * Filled by the server thread and polled by the test thread; a server exception is queued here
     * too, so the next assertEquals fails with it.
     */
    private final LinkedBlockingQueue<Object> serverSaw = new LinkedBlockingQueue<>();

    private void serve(ServerSocket server, Script script) {
        try (Socket socket = server.accept()) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            // C0 and C1 arrive together; the reply is S0 (version 3), a zeroed S1 and S2 copied
            // from C1, and then C2 is read and discarded.
            byte[] c0c1 = new byte[1537];
            in.readFully(c0c1);
            out.write(3);
            out.write(new byte[1536]);
            out.write(c0c1, 1, 1536);
            out.flush();
            in.readFully(new byte[1536]);
            Metadata connect = readCommand(in);
            serverSaw.add(connect.name + " " + ((Map<?, ?>) connect.arg).get("app"));
            Map<String, Object> ok = new LinkedHashMap<>();
            ok.put("code", "NetConnection.Connect.Success");
            // The result reuses the connect's transaction id, which the decoder puts in type, so
            // the client can match it to its request.
            ok.put("objectEncoding", 0);
            sendCommand(out, "_result", connect.type, ok);
            script.run(in, out);
            // Blocks for one more byte or the end of the stream, keeping the socket open until the
            // client disconnects.
            in.read();
        } catch (Exception e) {
            serverSaw.add(e);
        }
    }

    private ServerSocket server;
    private ExecutorService executor;
    private ScheduledExecutorService scheduler;
    private Connection connection;
    private RtmpChannel channel;
    private final LinkedBlockingQueue<Object> client = new LinkedBlockingQueue<>();

    /** Connects a client channel to the script; the connect succeeds. */
    private void connect(Script script) throws Exception {
        // Port 0 takes a free port; the socket is bound before the thread starts, so the client's
        // connection waits in the backlog even if accept has not yet run.
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> serve(server, script)).start();
        executor = Executors.newSingleThreadExecutor();
        scheduler = Executors.newSingleThreadScheduledExecutor();
        connection = new Connection();
        channel = new RtmpChannel();
        channel.setExecutor(executor);
        channel.setLogger(Loggers.createNullLogger());
        String url = "rtmp://127.0.0.1:" + server.getLocalPort() + "/app";
        channel.connect(connection, new ProtocolConnectionFactory(scheduler).connect("rtmp", "127.0.0.1", server.getLocalPort(),
                connection.configuration()), url, "app", new Channel.NetStreamAdapter() {
                    @Override
                    public void onNetStatus(Map<String, Object> info) {
                        client.add(info.get("code"));
                    }
                });
        // The first poll shows the server read the connect for app; the second shows the client
        // reported success through onNetStatus.
        assertEquals("connect app", serverSaw.poll(5, TimeUnit.SECONDS));
        assertEquals("NetConnection.Connect.Success", client.poll(5, TimeUnit.SECONDS));
    }

    @After
    public void close() throws Exception {
        channel.onUpdate(null);
        executor.shutdownNow();
        scheduler.shutdownNow();
        server.close();
    }

    @Test
    public void callAndResult() throws Exception {
        connect((in, out) -> {
            Metadata call = readCommand(in);
            serverSaw.add(call.name + " " + Arrays.toString((Object[]) call.value));
            sendCommand(out, "_result", call.type, 5);
        });
        channel.callRemote("add", new Responder() {
            public void onResult(Object result) {
                client.add(result);
            }

            public void onStatus(Map<String, Object> status) {
                client.add(status);
            }
        }, 2, 3);
        // The arguments 2 and 3 reach the server as the command's value array, and 5 comes back
        // through onResult.
        assertEquals("add [2, 3]", serverSaw.poll(5, TimeUnit.SECONDS));
        assertEquals(5, client.poll(5, TimeUnit.SECONDS));
    }

    /** The client object of a shared object, as the app's handlers are. */
    public static final class Handler {
        final LinkedBlockingQueue<Object> calls = new LinkedBlockingQueue<>();

        public void msgFromSrvr(String text) {
            calls.add(text);
        }
    }

    @Test
    public void dataMessageOnStreamZeroCallsTheConnectionClient() throws Exception {
        connect((in, out) -> {
            // The client's ready call is read first; by the time it arrives the handler has been
            // set, so the following data message has a receiver.
            readCommand(in); // the client is set
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            DataOutputStream amf = new DataOutputStream(body);
            AmfWriter.writeValue(amf, "msgFromSrvr", null, null);
            AmfWriter.writeValue(amf, null, null, null);
            AmfWriter.writeValue(amf, "hi", null, null);
            // Type 18 is an AMF0 data message on stream 0; its body is the handler name, a null,
            // then the argument hi.
            out.write(RtmpProtocol.encodeChunks(3, 18, 0, 0, body.toByteArray(), 128));
            out.flush();
        });
        Handler handler = new Handler();
        connection.client(handler);
        channel.callRemote("ready", null);
        assertEquals("hi", handler.calls.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void sharedObjectSyncMessageAndChange() throws Exception {
        connect((in, out) -> {
            // Type 19 carries shared object messages; the server records the first event type of
            // the client's opening request.
            SharedObjectMessage use = RtmpProtocol.decodeSharedObject(new ByteArrayInputStream(readMessage(in, 19)), new AmfContext(), null);
            serverSaw.add(use.name + " " + use.events.get(0).type);
            SharedObjectMessage answer = new SharedObjectMessage("users_so", 1, false);
            // The answer holds event 11, an update of l1 to 3 (type 4) and a send of msgFromSrvr
            // with hi (type 6).
            answer.events.add(new SharedObjectMessage.SharedObjectEvent(11));
            answer.events.add(new SharedObjectMessage.SharedObjectEvent(4, "l1", 3));
            answer.events.add(new SharedObjectMessage.SharedObjectEvent(6, "msgFromSrvr", new Object[] {"hi"}));
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            RtmpProtocol.encodeSharedObject(new DataOutputStream(body), answer, new AmfContext(), null);
            out.write(RtmpProtocol.encodeChunks(3, 19, 0, 0, body.toByteArray(), 128));
            out.flush();
            SharedObjectMessage change = RtmpProtocol.decodeSharedObject(new ByteArrayInputStream(readMessage(in, 19)), new AmfContext(), null);
            SharedObjectMessage.SharedObjectEvent event = change.events.get(0);
            serverSaw.add(change.name + " " + event.type + " " + event.key + "=" + event.data);
        });
        SharedObject so = new SharedObject(channel, "users_so", false);
        Handler handler = new Handler();
        so.client(handler);
        so.addEventListener(new ISharedObject.ListenerAdapter() {
            @Override
            public void onSync(ISharedObject o, List<ISharedObject.Change> changes) {
                client.add(changes.toString());
            }
        });
        so.connect(connection, "users_so");

        assertEquals("users_so 1", serverSaw.poll(5, TimeUnit.SECONDS));
        // Events 11 and 4 reach onSync as two changes, in the server's order; the send event is
        // not among them and goes to the client object instead.
        assertEquals("[Change [0,null,null,null], Change [2,l1,null,3]]", client.poll(5, TimeUnit.SECONDS));
        assertEquals(3, so.data().get("l1"));
        assertEquals("hi", handler.calls.poll(5, TimeUnit.SECONDS));
        so.setProperty("c1", 2);
        // setProperty sends a type 3 event with the key and its new value, which the server reads
        // as its second type 19 message.
        assertEquals("users_so 3 c1=2", serverSaw.poll(5, TimeUnit.SECONDS));
    }
}
