/*
 * Checks that connecting with no licence key configured is refused through the normal status event
 * and that no connection reaches the target. A loopback server socket on a free port stands in as
 * the target. The listener queues every status map for the test to poll. A short accept then
 * confirms that no client ever connected.
 */
package com.quanoria.uv.client.rtmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

/** Without a licence key, connect fails before any socket is opened, through the usual status. */
public class NetConnectionLicenseTest {

    @Test
    public void connectRefusedWithoutKey() throws Exception {
        // Port 0 lets the system choose a free port. A backlog of 1 is enough, because any single
        // incoming connection would be held and then accepted below.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            final LinkedBlockingQueue<Map<String, Object>> status = new LinkedBlockingQueue<>();
            NetConnection connection = new NetConnection();
            connection.addEventListener(new INetConnection.ListenerAdapter() {
                @Override
                public void onNetStatus(INetConnection c, Map<String, Object> info) {
                    status.add(info);
                }
            });
            connection.connect("rtmp://127.0.0.1:" + server.getLocalPort() + "/app");

            // poll returns null after five seconds if no status arrived, so the next line then
            // fails the test instead of letting it hang.
            Map<String, Object> info = status.poll(5, TimeUnit.SECONDS);
            assertEquals("NetConnection.Connect.Failed", info.get("code"));
            assertEquals("error", info.get("level"));
            assertFalse(((String) info.get("description")).isEmpty());
            assertFalse(connection.connected());
            // Any connection the client had opened would already be waiting in the backlog, so a
            // 300 ms accept is enough to catch it.
            server.setSoTimeout(300);
            try {
                server.accept().close();
                fail("connected without a key");
            } catch (SocketTimeoutException expected) {
                // no connection was attempted
            }
        }
    }
}
