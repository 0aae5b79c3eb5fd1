package app.binary;

import static org.junit.Assert.assertEquals;

import com.quanoria.logger.support.Loggers;
import com.quanoria.uv.ProtocolLayerInfo;
import com.quanoria.uv.Responder;
import com.quanoria.uv.client.rtmp.INetStream;
import com.quanoria.uv.client.rtmp.ISharedObject;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

/**
 * The client core behind the licence check (Log2 with RtmpProtocol over RtmpSocketConnection)
 * against a scripted server on this machine: connect, then a call and its result.
 */
public class RtmpSessionTest {

    /** The connection as Log2 sees it: configuration, encoding and client object. */
    static final class Connection extends AbstractNetConnection {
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

    /** Reads the client's messages: type 0 and type 3 chunk headers, 128-byte chunks. */
    private static Metadata readCommand(DataInputStream in) throws Exception {
        while (true) {
            int first = in.readUnsignedByte();
            assertEquals(0, first >> 6);
            byte[] header = new byte[11];
            in.readFully(header);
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
            if (header[6] == 20) {
                return RtmpProtocol.decodeCommand(new ByteArrayInputStream(body.toByteArray()), null);
            }
        }
    }

    private static void sendCommand(OutputStream out, String name, int id, Object info) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream amf = new DataOutputStream(body);
        AmfWriter.writeValue(amf, name, null, null);
        AmfWriter.writeValue(amf, (double) id, null, null);
        AmfWriter.writeValue(amf, null, null, null);
        AmfWriter.writeValue(amf, info, null, null);
        out.write(RtmpProtocol.encodeChunks(3, 20, 0, 0, body.toByteArray(), 128));
        out.flush();
    }

    private final LinkedBlockingQueue<Object> serverSaw = new LinkedBlockingQueue<>();

    private void serve(ServerSocket server) {
        try (Socket socket = server.accept()) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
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
            ok.put("objectEncoding", 0);
            sendCommand(out, "_result", connect.type, ok);
            Metadata call = readCommand(in);
            serverSaw.add(call.name + " " + java.util.Arrays.toString((Object[]) call.value));
            sendCommand(out, "_result", call.type, 5);
            in.read();
        } catch (Exception e) {
            serverSaw.add(e);
        }
    }

    @Test
    public void connectAndCall() throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> serve(server)).start();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        Connection connection = new Connection();
        final LinkedBlockingQueue<Object> client = new LinkedBlockingQueue<>();
        Log2 channel = new Log2();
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

        assertEquals("connect app", serverSaw.poll(5, TimeUnit.SECONDS));
        assertEquals("NetConnection.Connect.Success", client.poll(5, TimeUnit.SECONDS));
        channel.callRemote("add", new Responder() {
            public void onResult(Object result) {
                client.add(result);
            }

            public void onStatus(Map<String, Object> status) {
                client.add(status);
            }
        }, 2, 3);
        assertEquals("add [2, 3]", serverSaw.poll(5, TimeUnit.SECONDS));
        assertEquals(5, client.poll(5, TimeUnit.SECONDS));

        channel.onUpdate(null);
        assertEquals("NetConnection.Connect.Closed", client.poll(5, TimeUnit.SECONDS));
        executor.shutdownNow();
        scheduler.shutdownNow();
        server.close();
    }
}
