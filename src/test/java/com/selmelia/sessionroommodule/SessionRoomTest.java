/*
 * Robolectric tests of live-room rules: how ConnectionParams builds the RTMP URL, how the pages
 * shared object sets the page count and current page, and how the users handler filters chat.
 * Listener callbacks turn each event into a string in a bounded queue, and tests poll that queue
 * in the order they expect. setUp gives each test a new listener whose pages callbacks feed the
 * queue, and classParams gives a student on a direct, non-relayed server.
 */
package com.selmelia.sessionroommodule;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.quanoria.uv.client.rtmp.ISharedObject;
import com.quanoria.uv.client.rtmp.NetConnection;
import com.selmelia.sessionroommodule.SharedObjectListener.PagesInterface;
import com.selmelia.sessionroommodule.SharedObjectListener.PagesSharedObjectListener;
import com.selmelia.sessionroommodule.WhiteboardController.WhiteboardHandler;
import com.selmelia.whiteboardmodule.WhiteboardContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** Rules of the live room: the server URL from the class, the pages and users shared objects. */
@RunWith(RobolectricTestRunner.class)
public class SessionRoomTest {
    private Context context;
    private ListenerObject listener;
    /**
     * Holds up to 16 events; add throws IllegalStateException once it is full.
     */
    private final BlockingQueue<Object> events = new ArrayBlockingQueue<>(16);

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        listener = new ListenerObject();
        // Page callbacks are written as "page n" and "total n" so their order can be checked.
        listener.pagesInterface = new PagesInterface() {
            @Override
            public void pageNumberChange(int pageNumber) {
                events.add("page " + pageNumber);
            }

            @Override
            public void updateTotalPageNumber(int totalPageNumber) {
                events.add("total " + totalPageNumber);
            }
        };
    }

    /** What SessionRoomControl hands over for a booked class (student, direct server). */
    private ConnectionParams classParams() {
        ConnectionParams params = new ConnectionParams();
        params.setAsStudent();
        params.cname = "Amy";
        params.userName = "Amy~42";
        params.userSn = "42";
        params.sessionSn = "2026121410";
        params.sessionRoomId = "room7";
        params.serverUrl = "127.0.0.1:1935";
        // "N" means no relay, so the URL would name the server directly.
        params.relay = "N";
        return params;
    }

    @Test
    public void relayGoesThroughTheProxy() {
        ConnectionParams params = classParams();
        params.relay = "Y";
        params.proxyServer = "127.0.0.2";
        // With relay on, the server's own RTMP URL plus /tutormeet/ rides as the query of a URL to
        // the proxy.
        assertEquals("rtmp://127.0.0.2/?rtmp://127.0.0.1:1935/tutormeet/", params.getRtmpUrl());
        // With vpn "1", internalServer replaces serverUrl inside the proxied URL, and the :1935
        // port goes with it.
        params.vpn = "1";
        params.internalServer = "10.0.0.5";
        assertEquals("rtmp://127.0.0.2/?rtmp://10.0.0.5/tutormeet/", params.getRtmpUrl());
    }

    @Test
    public void pagesSharedObjectSetsPageCountAndCurrentPage() throws Exception {
        Connection connection = new Connection(classParams(), context, listener, null);
        WhiteboardContainer container = new WhiteboardContainer(context);
        WhiteboardHandler handler = new WhiteboardHandler(container);
        // "room7_" is the room prefix this listener is given.
        PagesSharedObjectListener pages = new PagesSharedObjectListener(connection, container.whiteboard, handler, "room7_");

        // The sync carries "c" = 3 and "l" = 12; the total is still reported before the page.
        pages.onSync(null, Arrays.asList(new ISharedObject.Change(2, "c", null, 3), new ISharedObject.Change(2, "l", null, 12)));

        // Each poll waits up to 5 s, so callbacks that arrive later still count.
        assertEquals("total 12", events.poll(5, TimeUnit.SECONDS));
        assertEquals("page 3", events.poll(5, TimeUnit.SECONDS));
        // The handler holds one slot per page, 12 in all.
        assertEquals(12, handler.pages.length);
        assertEquals(3, pages.pageNumber);
    }

    @Test
    public void chatFromOthersIsShownAndOwnEchoIsNot() throws Exception {
        // These fields are static and shared, so the sender check compares against "Amy~42" set
        // here.
        Connection.listenerObject = listener;
        Connection.userName = "Amy~42";
        listener.chatMsgChangeListener = new ChatListener() {
            @Override
            public void chatChange(Utils.ChatMessage m) {
                events.add(m.name + "|" + m.time + "|" + m.msg + "|" + m.clientSn);
            }

            @Override
            public void chatHistory(ArrayList<Utils.ChatMessage> chatList) {
            }

            @Override
            public void chatChangeFromIT(Utils.ChatMessage m) {
            }

            @Override
            public void helpMsgConfirmFromSrvr(String helpType, String helpMsg, int helpCtrlType) {
            }
        };
        WhiteboardContainer container = new WhiteboardContainer(context);
        Users_soHandler users = new Users_soHandler(new ArrayList<>(), new NetConnection(), context, container.whiteboard, new WhiteboardHandler(container));

        // The sender equals Connection.userName, so this own echo adds nothing to the queue.
        users.msgFromSrvr(chat("Amy~42", "<h1>Amy 10:31</h1><h3>me</h3>"));
        // Name and time come from the h1 text, split at its last space; the message comes from h3,
        // and the clientSn from the part of the sender after "~".
        users.msgFromSrvr(chat("Tom~7", "<h1>Tom Lee 10:30</h1><h3>hello</h3>"));

        assertEquals("Tom Lee|10:30|hello|7", events.poll());
        // A plain poll returns null at once, proving that only the other user's line was
        // delivered.
        assertEquals(null, events.poll());
    }

    /**
     * Builds a chat map addressed to everyone from the given sender.
     */
    private static Map<String, Object> chat(String sender, String msg) {
        Map<String, Object> m = new HashMap<>();
        m.put("receiver", TutorMeetConstants.EVERYONE);
        m.put("sender", sender);
        m.put("msg", msg);
        return m;
    }
}
