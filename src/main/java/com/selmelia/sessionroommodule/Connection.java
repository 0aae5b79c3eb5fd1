/*
 * Runs one client's side of a live class room. Parameters come from the constructor or from login,
 * whose worker thread fetches them over HTTP; start then opens an AMF3 RTMP connection, and
 * onNetStatus calls joinRoom when that connection reports success. joinRoom connects the users and
 * pages shared objects, publishes the microphone and optionally the camera, and starts talk-time
 * counting; attachVideoView adds one played stream per publish name. Static fields such as
 * listenerObject and userName are shared with ClientHandler and AddSessionLog, so the last
 * constructed Connection sets them for all. close tears everything down and nulls netConnection.
 */
package com.selmelia.sessionroommodule;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.SurfaceView;

import com.quanoria.uv.ObjectEncoding;
import com.quanoria.uv.amf.ClassObject;
import com.quanoria.uv.client.rtmp.INetConnection;
import com.quanoria.uv.client.rtmp.INetStream;
import com.quanoria.uv.client.rtmp.NetConnection;
import com.quanoria.uv.client.rtmp.SharedObject;
import com.selmelia.sessionroommodule.SharedObjectListener.PagesSharedObjectListener;
import com.selmelia.sessionroommodule.SharedObjectListener.UsersSharedObjectListener;
import com.selmelia.sessionroommodule.StreamPublish.StreamPublishCamera;
import com.selmelia.sessionroommodule.StreamPublish.publishMicrophone_nellymoser;
import com.selmelia.sessionroommodule.WhiteboardController.WhiteboardHandler;
import com.selmelia.whiteboardmodule.WhiteboardContainer;

import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The live class room: one RTMP connection to the room's server, the users and whiteboard shared
 * objects, the published microphone and one played stream per participant.
 */
public class Connection implements INetConnection.IListener {
    /**
     * Gates the Log.d output of this class and of AACDecoder; onAsyncError, onIOError and
     * onSecurityError log only while it is set.
     */
    public static boolean DEBUG = false;
    public static boolean DEBUG_STREAMING = false;
    public static boolean DEBUG_TALK_TIME = false;

    public static final String VERSION = "2.1.21";

    /** Draws a mask over the consultant's video when the AR mask mode is on. */
    public interface Mask {
        void draw(Canvas canvas, Bitmap video);
    }

    public static boolean ARMaskMode = false;
    public static Mask consultantMask;

    /**
     * Static and reassigned by every constructor, so callbacks from ClientHandler, login and this
     * class go to the most recently constructed Connection's listener; each use checks it and the
     * wanted interface for null.
     */
    public static ListenerObject listenerObject;
    /**
     * Set from ConnectionParams.getParams() in setParams; start passes it as the connect arguments
     * and joinRoom passes it to TalkTimeManager.
     */
    public static ClassObject paramsObject;
    /**
     * Starts as "" and setParams maps a null name to "", so AddSessionLog, which URL-encodes it,
     * and chat senders never see null.
     */
    public static String userName = "";
    public static String consultantUserName = "";
    public static String host = "";
    public static int dualVideoFlag = 0;
    public static boolean startLoadingPpt = false;

    /**
     * Null until setParams runs from the first constructor or a successful login; start reports
     * INVALID_PARAMS while it is null.
     */
    public ConnectionParams connectionParams;
    /**
     * Created by start and set to null by close, which returns at once while it is null, so a
     * second close does nothing.
     */
    public NetConnection netConnection;
    public String sessionSn;
    public String sessionRoomId;
    public String connectUrl;
    public int roomType;

    protected Context context;
    /**
     * May be null; then joinRoom publishes no camera even when the parameters ask for one.
     */
    protected VideoView selfVideoView;

    /**
     * Guarded by locking on the list itself; getNetStreamItems hands out copies so callers can
     * loop over the items without holding the lock.
     */
    private final ArrayList<NetStreamItem> netStreamItems = new ArrayList<>();
    private SharedObject usersSo;
    private SharedObject pagesSo;
    private PagesSharedObjectListener pagesListener;
    private WhiteboardContainer whiteboardContainer;
    private publishMicrophone_nellymoser microphone;
    private INetStream publishStream;
    private StreamPublishCamera camera;
    private HeadsetStateManager headsets;
    private TalkTimeManager talkTime;
    /**
     * Records at pause whether the microphone was already muted, so resume does not unmute a user
     * who muted before pausing.
     */
    private boolean mutedBeforePause;

    /** One participant's played stream. */
    public static class NetStreamItem {
        public String userName;
        public String publishName;
        public String role;
        public INetStream netStream;
        public AVReceiver receiver;
        /**
         * Items start at 5; only setUserVolumeGain changes it, together with the receiver's gain
         * level.
         */
        int volumeLevel = 5;

        public int getVolumeLevel() {
            return volumeLevel;
        }

        /** The name part of "name~clientSn". */
        public String getDisplayName() {
            // login builds names as cname + "~" + clientSn, so "abc~42" gives "abc"; a name
            // without "~" is returned whole.
            return userName == null ? "" : userName.split("~")[0];
        }
    }

    /** Posts one line of the session log to the log host. */
    public static class AddSessionLog implements Runnable {
        private final String type;
        private final String message;

        public AddSessionLog(String type, String message) {
            this.type = type;
            this.message = message;
        }

        @Override
        public void run() {
            try {
                // Built as form-encoded fields, each value URL-encoded in UTF-8; userName is read
                // when the thread runs, not when the log line was created.
                String body = "action=addSessionLog&type=" + URLEncoder.encode(type, "UTF-8")
                        + "&msg=" + URLEncoder.encode(message, "UTF-8")
                        + "&userName=" + URLEncoder.encode(userName, "UTF-8");
                // The reply is ignored, and the host is whatever TutorMeetConstants.LOG_HOST holds
                // at run time. The catch covers URLEncoder's UnsupportedEncodingException, because
                // httpPost is called unguarded inside login's Runnable and so throws no checked
                // exception.
                new Utils().httpPost(TutorMeetConstants.WEB_PROTOCOL + "://" + TutorMeetConstants.LOG_HOST + "/"
                        + TutorMeetConstants.WEB_APP_NAME + "/user.do", body);
            } catch (IOException e) {
                if (DEBUG) Log.d("sessionroommodule", "AddSessionLog " + e);
            }
        }
    }

    /**
     * Chains to the other constructor first, so listenerObject is set before the parameters are
     * copied.
     */
    public Connection(ConnectionParams params, Context context, ListenerObject listener, VideoView selfVideoView) {
        this(context, listener, selfVideoView);
        setParams(params);
    }

    /**
     * With this constructor, login must succeed before start, because setParams is private and
     * start refuses a null connectionParams.
     */
    public Connection(Context context, ListenerObject listener, VideoView selfVideoView) {
        this.context = context;
        this.selfVideoView = selfVideoView;
        listenerObject = listener;
    }

    /**
     * Copies the session fields out of the parameters and refreshes the static paramsObject and
     * userName shared with other code.
     */
    private void setParams(ConnectionParams params) {
        connectionParams = params;
        paramsObject = params.getParams();
        sessionSn = params.sessionSn;
        sessionRoomId = params.sessionRoomId;
        userName = params.userName == null ? "" : params.userName;
    }

    public static String readVersion() {
        return VERSION;
    }

    /**
     * Asks the TutorMeet web host for the room of a class, then reports loginSuccess with the
     * connection parameters set, or loginError.
     */
    public void login(final String host, final String sessionSn, final String clientSn, final ClassType classType, final String brandId) throws IOException {
        // The body is encoded on the caller's thread before any thread starts, so an encoding
        // failure surfaces as this method's IOException, and a null argument fails there too.
        final String body = "action=tutormeetLogin&session_sn=" + URLEncoder.encode(sessionSn, "UTF-8")
                + "&user_sn=" + URLEncoder.encode(clientSn, "UTF-8") + "&class_type=" + classType.code
                + "&brand_id=" + URLEncoder.encode(brandId, "UTF-8");
        // Each call sends its HTTP request from a new thread; loginSuccess and loginError are
        // called on that thread, not the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = new Utils().httpPost(TutorMeetConstants.WEB_PROTOCOL + "://" + host + "/"
                        + TutorMeetConstants.WEB_APP_NAME + "/login.do", body);
                // Read after the reply arrives, so a listener installed by a newer constructor in
                // the meantime receives the result.
                LoginInterface callback = listenerObject == null ? null : listenerObject.loginCallback;
                // A missing reply, or one without a sessionSn, counts as failure; LOGIN_ERROR
                // carries the reply's status text, or "" when there is no reply.
                if (reply == null || reply.optString("sessionSn").isEmpty()) {
                    if (callback != null) {
                        callback.loginError(LoginInterface.LOGIN_ERROR, reply == null ? "" : reply.optString("status"));
                    }
                    return;
                }
                ConnectionParams params = new ConnectionParams();
                // These settings are the same for every login, whatever the reply says.
                params.setAsStudent();
                params.clockStartMin = 30;
                params.commProcMode = 1;
                params.cname = reply.optString("ename");
                params.firstName = reply.optString("firstName");
                params.compStatus = reply.optString("compStatus");
                params.compStatusLogo = reply.optString("compStatusLogo");
                // True unless the reply says exactly "N"; optString returns "" for a missing key,
                // so an absent field also gives true.
                params.lobbySession = !"N".equals(reply.optString("lobbySession"));
                params.rating = reply.optString("rating");
                params.recordStatus = reply.optString("recordStatus");
                params.role = reply.optString("role");
                // Falls back to the requested class type's code when the reply has no roomType.
                params.roomType = reply.optInt("roomType", classType.code);
                params.sessionRoomId = reply.optString("sessionRoomId");
                params.sessionSn = reply.optString("sessionSn");
                // The "~" separated form that NetStreamItem.getDisplayName splits back to cname.
                params.userName = params.cname + "~" + clientSn;
                params.userSn = clientSn;
                params.userType = classType.code;
                params.classType = String.valueOf(classType.code);
                params.serverUrl = reply.optString("server");
                params.relay = reply.optString("relay");
                params.vpn = reply.optString("vpn");
                params.location = reply.optString("location");
                params.randStr = reply.optString("randStr");
                params.webHostName = host;
                // setParams runs on the worker thread just before loginSuccess, so start can be
                // called from that callback.
                setParams(params);
                if (callback != null) {
                    callback.loginSuccess();
                }
            }
        }).start();
    }

    /** Connects to the room's server; the outcome arrives in {@link #onNetStatus}. */
    public void start(WhiteboardContainer whiteboardContainer, TutorMeetInit init) {
        // Both are required, because the RTMP URL and joinRoom depend on the parameters and on the
        // whiteboard container.
        if (whiteboardContainer == null || connectionParams == null) {
            reportError(ErrorMsgInterface.INVALID_PARAMS);
            return;
        }
        // These hosts are static, so they apply to every later request, including AddSessionLog
        // posts from any Connection.
        if (init != null) {
            TutorMeetConstants.MOB_API_HOST = init.mobApiHost;
            TutorMeetConstants.LOG_HOST = init.logHost;
            TutorMeetConstants.MATERIAL_HOST = init.materialHost;
        }
        this.whiteboardContainer = whiteboardContainer;
        // Headset changes are forwarded with the label "wired" or "bluetooth"; close releases the
        // manager.
        headsets = HeadsetStateManager.getDefaultHeadsetStateManager(context, new HeadsetStateManager.HeadsetStateEvent() {
            @Override
            public void onWiredHeadStateChanged(boolean connected) {
                headsetChanged(connected, "wired");
            }

            @Override
            public void onBluetoothHeadsetStateChanged(boolean connected) {
                headsetChanged(connected, "bluetooth");
            }
        });
        // The room id is appended with no separator, so the RTMP URL must already end where the
        // room id begins.
        connectUrl = connectionParams.getRtmpUrl() + sessionRoomId;
        netConnection = new NetConnection();
        // Set before connect, so the connection uses AMF3 from its first message.
        netConnection.objectEncoding(ObjectEncoding.AMF3);
        // ClientHandler holds the methods the room's server invokes on this client, such as the
        // clap and alert sounds and the page-navigation lock.
        netConnection.client(new ClientHandler(this));
        netConnection.addEventListener(this);
        netConnection.connect(connectUrl, paramsObject, connectionParams.getSysInfo(context));
    }

    private void headsetChanged(boolean connected, String headset) {
        if (listenerObject != null && listenerObject.remoteControlInterface != null) {
            listenerObject.remoteControlInterface.onHeadsetStateChanged(connected, headset);
        }
    }

    private void reportError(int code) {
        if (listenerObject != null && listenerObject.errorMsgInterface != null) {
            listenerObject.errorMsgInterface.errorCode(code);
        }
    }

    @Override
    public void onNetStatus(INetConnection connection, Map<String, Object> info) {
        Object code = info.get("code");
        if (DEBUG) Log.d("sessionroommodule", "onNetStatus " + info);
        // Every status, including codes not listed below, goes to custSuptNetConnInterface first;
        // a missing code arrives as "null" through String.valueOf.
        if (listenerObject != null && listenerObject.custSuptNetConnInterface != null) {
            listenerObject.custSuptNetConnInterface.onNetStatus(String.valueOf(code));
        }
        if ("NetConnection.Connect.Success".equals(code)) {
            // joinRoom runs only for netConnection itself; a success from any other connection
            // given to this listener only produces the CONNECT_SUCCESS notice below.
            if (netConnection == connection) {
                joinRoom();
            }
            if (listenerObject != null && listenerObject.remoteControlInterface != null) {
                listenerObject.remoteControlInterface.NotifyMsg(RemoteControlInterface.CONNECT_SUCCESS);
            }
        } else if ("NetConnection.Connect.Rejected".equals(code)) {
            // Each failure code maps to its own error code; other codes are only forwarded above.
            reportError(ErrorMsgInterface.CONNECT_REJECTED);
        } else if ("NetConnection.Connect.Closed".equals(code)) {
            reportError(ErrorMsgInterface.CONNECT_CLOSED);
        } else if ("NetConnection.Connect.Failed".equals(code)) {
            reportError(ErrorMsgInterface.CONNECT_FAILED);
        } else if ("NetConnection.Connect.AppShutdown".equals(code)) {
            reportError(ErrorMsgInterface.CONNECT_APP_SHUTDOWN);
        } else if ("NetConnection.Connect.InvalidApp".equals(code)) {
            reportError(ErrorMsgInterface.CONNECT_INVALID_APPLICATION);
        }
    }

    /**
     * Asynchronous, I/O and security errors reach the app only as debug log lines; no listener is
     * told.
     */
    @Override
    public void onAsyncError(INetConnection connection, String type, Exception cause) {
        if (DEBUG) Log.d("sessionroommodule", "onAsyncError " + type, cause);
    }

    @Override
    public void onIOError(INetConnection connection, String text) {
        if (DEBUG) Log.d("sessionroommodule", "onIOError " + text);
    }

    @Override
    public void onSecurityError(INetConnection connection, String text) {
        if (DEBUG) Log.d("sessionroommodule", "onSecurityError " + text);
    }

    /**
     * Users and pages shared objects, the microphone (and for a co-host the camera, previewed on
     * the self view) published under the stream name, and the talk time counted from the
     * microphone's level (a running average of its peak each second).
     */
    private void joinRoom() {
        // One handler is shared by the users shared object's client and the pages listener, so
        // both drive the same whiteboard.
        WhiteboardHandler whiteboardHandler = new WhiteboardHandler(whiteboardContainer);
        usersSo = new SharedObject("users_so");
        // The listener and encoding are set before connect, so they are in place for the first
        // events.
        usersSo.addEventListener(new UsersSharedObjectListener(this));
        usersSo.objectEncoding(ObjectEncoding.AMF3);
        usersSo.connect(netConnection, "users_so");
        usersSo.client(new Users_soHandler(netStreamItems, netConnection, context, whiteboardContainer.whiteboard, whiteboardHandler));

        // Names are specific to the room: room id "R1" gives the shared object "R1_pages", and the
        // listener gets the same prefix.
        String prefix = sessionRoomId + "_";
        pagesListener = new PagesSharedObjectListener(this, whiteboardContainer.whiteboard, whiteboardHandler, prefix);
        pagesSo = new SharedObject(prefix + "pages", true);
        pagesSo.addEventListener(pagesListener);
        pagesSo.connect(netConnection, prefix + "pages");

        microphone = new publishMicrophone_nellymoser();
        // talkTime is assigned and started before the microphone's event is set, because that
        // event calls talkTime.update.
        talkTime = new TalkTimeManager(netConnection, paramsObject);
        talkTime.setEvent(new TalkTimeManager.TalkTimeEvent() {
            @Override
            public void getTalkTimeMap(HashMap<String, Integer> talkTimeMap) {
                if (listenerObject != null && listenerObject.remoteControlInterface != null) {
                    listenerObject.remoteControlInterface.getTalkTimeMap(talkTimeMap);
                }
            }

            @Override
            public void onContinuousTalkingCount(int counter) {
                if (DEBUG) Log.d("sessionroommodule", "continuous talking " + counter);
            }
        });
        talkTime.start();
        microphone.setEvent(new publishMicrophone_nellymoser.MicEvent() {
            // Each reading halves the weight of the old value: starting at 0, readings 0.8 and 0.8
            // give 0.4 and then 0.6.
            private double amplitudeEMA;

            @Override
            public void onMicAmplitudeChanged(double amplitude) {
                amplitudeEMA = (amplitudeEMA + amplitude) / 2;
                talkTime.update(amplitudeEMA);
            }

            // The microphone's timestamps are not used here.
            @Override
            public void onAudioTimestampChagned(long timestamp) {
            }
        });
        // One stream carries the microphone and, when attached, the camera.
        publishStream = netConnection.createNetStream();
        publishStream.attachAudio(microphone);
        publishStream.publish(connectionParams.cname, "live");
        // Capture starts only after the stream is attached and published, at the sample rate from
        // the parameters.
        microphone.start(connectionParams.audioSampleRate);
        if (connectionParams.publishCamera && selfVideoView != null) {
            // The camera previews into the self view's view1 surface and feeds the same publish
            // stream.
            camera = new StreamPublishCamera(context, selfVideoView.view1.getHolder());
            publishStream.attachCamera(camera, 0);
            camera.start();
        }
        // The login is logged with the connect URL on its own thread, so the HTTP post does not
        // block this callback.
        new Thread(new AddSessionLog(TutorMeetConstants.LOG_LOGIN, connectUrl)).start();
    }

    /** Plays the stream of the given participant into the view. */
    public void attachVideoView(String publishName, SurfaceView view) {
        // An existing item for the name is reused and only its view is swapped; a new stream needs
        // a connected netConnection, otherwise the call returns without attaching.
        NetStreamItem item = findItem(publishName);
        if (item == null) {
            if (netConnection == null || !netConnection.connected()) return;
            item = new NetStreamItem();
            item.publishName = publishName;
            // The publish name is also used as userName, and role is left empty.
            item.userName = publishName;
            item.role = "";
            item.receiver = new AVReceiver();
            item.netStream = netConnection.createNetStream();
            item.netStream.play(item.receiver, publishName);
            // Added under the lock only after play has started, so readers never see an item
            // without a stream.
            synchronized (netStreamItems) {
                netStreamItems.add(item);
            }
        }
        item.receiver.attachVideoView(view);
    }

    private NetStreamItem findItem(String publishName) {
        synchronized (netStreamItems) {
            for (NetStreamItem item : netStreamItems) {
                // Linear search; the first item with an equal publish name wins.
                if (item.publishName.equals(publishName)) return item;
            }
        }
        return null;
    }

    public ArrayList<NetStreamItem> getNetStreamItems() {
        synchronized (netStreamItems) {
            // A copy taken under the lock, so callers may loop while items are added elsewhere.
            return new ArrayList<>(netStreamItems);
        }
    }

    public void setUserVolumeGain(String publishName, int level) {
        NetStreamItem item = findItem(publishName);
        if (item != null) {
            // An unknown publish name is ignored; the level goes unchanged to the receiver.
            item.volumeLevel = level;
            item.receiver.setGainLevel(level);
        }
    }

    public void receiveVideo(boolean flag) {
        for (NetStreamItem item : getNetStreamItems()) {
            // Works on a copy, so streams added after this call keep their own setting.
            item.netStream.receiveVideo(flag);
        }
    }

    public void mute() {
        // Only sets the microphone's flag and the stream stays published; before joinRoom there is
        // no microphone and the call does nothing.
        if (microphone != null) microphone.isMute = true;
    }

    public void unmute() {
        if (microphone != null) microphone.isMute = false;
    }

    public int getMicrophoneGain() {
        // Rounds the microphone's gain, and returns 0 before joinRoom.
        return microphone == null ? 0 : Math.round(microphone.gain);
    }

    public void setMicrophoneGain(int gain) {
        if (microphone != null) microphone.gain = gain;
    }

    public void gotoPrePage() {
        // Page 0 is the lower bound: on page 0 the call does nothing.
        if (pagesListener != null && pagesListener.pageNumber > 0) {
            pagesListener.gotoPage(pagesListener.pageNumber - 1);
        }
    }

    public void gotoNextPage() {
        // The last page is pageCount - 1: with 10 pages, page 9 stays where it is.
        if (pagesListener != null && pagesListener.pageNumber + 1 < pagesListener.pageCount) {
            pagesListener.gotoPage(pagesListener.pageNumber + 1);
        }
    }

    /** Goes back to the room's page when this client is on another one. */
    public void checkClientServerWhiteboardPageNumber() {
        // Only acts when the room's page is 0 or higher and differs from this client's; for
        // example local page 3 and room page 5 jumps to 5.
        if (pagesListener != null && pagesListener.globalPageNumber >= 0
                && pagesListener.pageNumber != pagesListener.globalPageNumber) {
            pagesListener.gotoPage(pagesListener.globalPageNumber);
        }
    }

    /** Sends a chat line to everyone in the room. */
    public void sendMessage(String msg) {
        sendChat(TutorMeetConstants.EVERYONE, msg);
    }

    /** Sends a chat line to the IT support staff. */
    public void sendTalkToIT(String msg) {
        // IT support is addressed with the receiver "IT_" instead of EVERYONE.
        sendChat("IT_", msg);
    }

    private void sendChat(String receiver, String msg) {
        // Nothing is sent before joinRoom has created the users shared object.
        if (usersSo == null) return;
        Map<String, Object> chat = new HashMap<>();
        chat.put("receiver", receiver);
        chat.put("sender", userName);
        // The text is sent as HTML: cname abc, msg hi and 19:30 give <h1>abc
        // 19:30</h1><h3>hi</h3>, using the device's local time.
        chat.put("msg", "<h1>" + connectionParams.cname + " " + new SimpleDateFormat("HH:mm", Locale.US).format(new Date())
                + "</h1><h3>" + msg + "</h3>");
        usersSo.send("msgFromSrvr", chat);
    }

    /** Answers a help message of the room's staff with the user's choice. */
    public void helpMsgDoneConfirmed(String msgId, int choice) {
        if (netConnection != null) {
            // No responder is passed, so any reply goes unhandled; before start or after close
            // nothing is sent.
            netConnection.call("helpMsgDoneConfirmedFromClient", null, userName, msgId, choice);
        }
    }

    /**
     * Stops receiving audio and video on every played stream and mutes the microphone after noting
     * its state; it always returns true.
     */
    public boolean pause() {
        for (NetStreamItem item : getNetStreamItems()) {
            item.netStream.receiveAudio(false);
            item.netStream.receiveVideo(false);
        }
        mutedBeforePause = microphone != null && microphone.isMute;
        mute();
        return true;
    }

    public boolean resume() {
        for (NetStreamItem item : getNetStreamItems()) {
            item.netStream.receiveAudio(true);
            item.netStream.receiveVideo(true);
        }
        // Unmutes only if the microphone was not muted at pause: muted, then paused, then resumed
        // stays muted.
        if (!mutedBeforePause) unmute();
        return true;
    }

    /** Leaves the room; the reason goes to the session log. */
    public void close(int reason) {
        // Returns at once before start or after an earlier close.
        if (netConnection == null) return;
        // The logout reason is logged first, on its own thread, while the teardown continues.
        new Thread(new AddSessionLog(TutorMeetConstants.LOG_LOGOUT, String.valueOf(reason))).start();
        // Each played stream is closed and its receiver released, working from a copy of the list.
        for (NetStreamItem item : getNetStreamItems()) {
            item.netStream.close();
            item.receiver.release();
        }
        netStreamItems.clear();
        if (microphone != null) microphone.close();
        if (talkTime != null) talkTime.close();
        if (camera != null) camera.release();
        // start sets headsets together with netConnection, so it exists whenever this point is
        // reached.
        headsets.close();
        if (publishStream != null) publishStream.close();
        if (pagesListener != null) pagesListener.close();
        if (pagesSo != null) pagesSo.close();
        if (usersSo != null) usersSo.close();
        // The listener is removed before closing, so status events from this close no longer reach
        // onNetStatus.
        netConnection.removeEventListener(this);
        netConnection.close();
        // Later close, attachVideoView and helpMsgDoneConfirmed calls see null and do nothing.
        netConnection = null;
    }
}
