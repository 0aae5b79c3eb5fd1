package app.binary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

/** RTMPT: open, idle, send and close requests against a tunnel on this machine. */
public class RtmptConnectionTest {

    private final List<String> requests = new CopyOnWriteArrayList<>();

    /** Answers /open with a session id, /send with "pong", everything else with the delay byte only. */
    private void serve(ServerSocket server) {
        try (Socket socket = server.accept()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            OutputStream out = socket.getOutputStream();
            String line;
            while ((line = in.readLine()) != null) {
                String path = line.split(" ")[1];
                int length = 0;
                while (!(line = in.readLine()).isEmpty()) {
                    if (line.startsWith("Content-Length:")) {
                        length = Integer.parseInt(line.substring(15).trim());
                    }
                }
                char[] body = new char[length];
                for (int n = 0; n < length; ) {
                    n += in.read(body, n, length - n);
                }
                requests.add(path + (length > 1 ? " " + new String(body) : ""));
                String answer = path.startsWith("/open") ? "sess1\n" : path.startsWith("/send") ? "\u0001pong" : "\u0001";
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/x-fcs\r\nConnection: Keep-Alive\r\nContent-Length: "
                        + answer.length() + "\r\n\r\n" + answer).getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
        } catch (Exception e) {
            // the client closed the socket
        }
    }

    @Test
    public void commandFlow() throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> serve(server)).start();
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
        RtmptConnection tunnel = new RtmptConnection(scheduler, new HashMap<String, Object>(), "127.0.0.1", server.getLocalPort());
        tunnel.setListener(new RtmpConnection.NullSessionListener() {
            @Override
            public void onData(InputStream stream, int length) {
                if (length == 0) {
                    return; // a poll tick without data
                }
                try {
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    for (int i = 0; i < length; i++) {
                        data.write(stream.read());
                    }
                    received.add(data.toString("ISO-8859-1"));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        tunnel.start();
        tunnel.openOutput().write("ping".getBytes(StandardCharsets.ISO_8859_1));

        assertEquals("pong", received.poll(5, TimeUnit.SECONDS));
        assertEquals("/open/1", requests.get(0));
        assertEquals("/idle/sess1/0", requests.get(1));
        // idle polls may come first; every request after /open carries the next sequence number
        int send = -1;
        for (int i = 1; i < requests.size(); i++) {
            assertTrue(requests.toString(), requests.get(i).split(" ")[0].endsWith("/sess1/" + (i - 1)));
            if (requests.get(i).startsWith("/send/")) {
                send = i;
            }
        }
        assertTrue(requests.toString(), send > 0 && requests.get(send).endsWith(" ping"));

        tunnel.close();
        for (int i = 0; i < 100 && !requests.get(requests.size() - 1).startsWith("/close/sess1/"); i++) {
            Thread.sleep(20);
        }
        assertTrue(requests.toString(), requests.get(requests.size() - 1).startsWith("/close/sess1/"));
        scheduler.shutdownNow();
        server.close();
    }
}
