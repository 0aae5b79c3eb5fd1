/*
 * Replays a recorded session by fetching its event log over HTTP, playing one recorded RTMP stream
 * per participant, and feeding whiteboard, chat, pointer and audio events to the listeners. start
 * runs a background task that reads and sorts the log (readRecordingWBData), connects to a
 * randomly numbered playback instance, loads the page list (downloadPPT) and builds the streams
 * and start time (parseWBFile). It then starts ProcessWBFile, which replays every event up to
 * sessionTime and seeks each stream to match. seek, pause and resume act on every entry of the
 * static recordNetStreams list and return false while a started video composer exists; seek
 * restarts ProcessWBFile from a new sessionTime. Timing values and flags are static, so they are
 * held once for the class, not per instance.
 */
package com.selmelia.sessionroommodule.Playback;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;

import com.quanoria.uv.ObjectEncoding;
import com.quanoria.uv.client.rtmp.NetConnection;
import com.quanoria.uv.client.rtmp.NetStream;
import com.quanoria.uv.client.rtmp.SharedObject;
import com.selmelia.sessionroommodule.ClientHandler;
import com.selmelia.sessionroommodule.Connection;
import com.selmelia.sessionroommodule.ErrorMsgInterface;
import com.selmelia.sessionroommodule.ConnectionParams;
import com.selmelia.sessionroommodule.Language;
import com.selmelia.sessionroommodule.ListenerObject;
import com.selmelia.sessionroommodule.SharedObjectListener.UsersSharedObjectListener;
import com.selmelia.sessionroommodule.TutorMeetConstants;
import com.selmelia.sessionroommodule.TutorMeetInit;
import com.selmelia.sessionroommodule.Users_soHandler;
import com.selmelia.sessionroommodule.Utilities.Http;
import com.selmelia.sessionroommodule.Utils;
import com.selmelia.sessionroommodule.VideoComposer;
import com.selmelia.sessionroommodule.WhiteboardController.WhiteboardHandler;
import com.selmelia.whiteboardmodule.Whiteboard;
import com.selmelia.whiteboardmodule.WhiteboardContainer;

import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * class PlaybackConnection extends Connection
 * use for playback connection up to playback server.
 */
public class PlaybackConnection extends Connection implements PlaybackStateManager.StateManagerDelegate{
    public Language language;
    /**
     * One entry per recorded publisher, created in the constructor and filled by parseWBFile,
     * which moves the presenter's entry to index 0; close empties it.
     */
    public static ArrayList<RecordNetStream> recordNetStreams;
    /**
     * Absolute recorded time in ms that playback position zero maps to; fixed at the end of
     * parseWBFile, and seek adds whole seconds to it.
     */
    public static long sessionStartTime;
    /**
     * initialTime of the presenter's stream, i.e. the log time of the presenter's first record
     * event; the stream length and start gap are measured from it.
     */
    public static long presenterInTime;
    /**
     * Absolute log time the replay is positioned at; ProcessWBFile replays every event whose time
     * is not later than this value.
     */
    public static long sessionTime;
    public Context context;
    public NetConnection connection;
    /**
     * Static, so the constructor's assignment replaces any value an earlier instance stored; close
     * sets it to null, after which every null-guarded callback is skipped.
     */
    public static ListenerObject listenerObject;
    /**
     * Pool of 20 threads; in this class it runs only the session log task queued by start.
     */
    public Executor executor;

    private SharedObject users_so;
    private UsersSharedObjectListener usersSharedObjectListener;
    /**
     * Created in start once the connection is up; page, shape, pointer and mouse events use it, so
     * those events must not be handled before start reaches that point.
     */
    private Users_soHandler users_soHandler;
    private ClientHandler clientHandler;
    /**
     * Created in start before downloadPPT, which fills its pages; close clears the pages and sets
     * it to null.
     */
    private WhiteboardHandler whiteboardHandler;
    private VideoComposer videoComposer;
    private PlaybackStateManager stateManager;

    /**
     * Base RTMP address picked in readRecordingWBData by matching the recording URL's host; stays
     * null when neither server matches, and start then reports error code 3.
     */
    private String rtmpUrl;
    /**
     * Passed as the first argument of getStreamLengthFromClient only when the log has no presenter
     * stream.
     */
    private String loggedInSuccessUserName = "null";
    /**
     * Events from the recording log, sorted by time after reading; every replay path walks this
     * list from the start or from preloadIndex.
     */
    private ArrayList<SessionEvent> eventList = new ArrayList<SessionEvent>();
    private boolean presenterLogin = false;
    private boolean readFinish = false;
    private Utils utils = new Utils();
    private String picUrl;
    /**
     * Thread running the current ProcessWBFile; seek waits up to 5 s and close up to 1 s for it
     * before going on.
     */
    private Thread processWBFile;
    private int getPptFromPlaybackWebSvrFlag = 0;
    /**
     * Cleared only by close; the connect wait, parseWBFile and ProcessWBFile check it and stop
     * early once it is false.
     */
    private boolean isPlaying = true;
    /**
     * Makes only the first non-presenter record event set sessionTime, and only in rooms other
     * than the three types that take the start time from the session serial.
     */
    private boolean isFirstStudent = false;
    /**
     * Page index taken from the latest page event handled; recoverWb and startVideoComposer read
     * it.
     */
    private int currentPageNum = 0;
    /**
     * Minute appended to the ten-character serial prefix when parseWBFile builds the scheduled
     * start time; the constructor replaces the default 30 with params.clockStartMin.
     */
    private int classStartMin = 30;
    /**
     * Index of the first event later than the last replayed time; ProcessWBFile sets it and
     * recoverWb continues from it, and seek resets it to 0.
     */
    private int preloadIndex = 0;

    private boolean isOriginal = false;
    /**
     * Replaced in the constructor by params.serverUrl; readRecordingWBData sends it with ":81"
     * appended as the host parameter.
     */
    public String serverIP = "203.0.113.10";

    /**
     * Byte order mark that readRecordingWBData strips from the start of a log line.
     */
    public final String UTF8_BOM = "\uFEFF";
    /**
     * Offset in seconds from presenterInTime; recoverWb replays events up to presenterInTime plus
     * this many seconds.
     */
    public static int syncAdjustBaseCurTimeCode = -1;
    /**
     * Start offset in ms, taken from the init event's second dash field times 1000; it stays -1
     * when no init event has set it.
     */
    public static long sessionStartTimeOffset = -1;
    public boolean isLobbySession;
    public static long playbackInitTime;
    /**
     * Set true when ProcessWBFile starts and false by seek until the new replay thread begins.
     */
    public static boolean isSessionStart = false;
    public static boolean isSeeking = false;
    /**
     * Delay in ms that ProcessWBFile waits before seeking each stream.
     */
    private final int kFirstSeekDelayTime = 3000;
    public static boolean isNeedRecover = false;
    public static boolean doRecoverWb = false;

    /**
     * Keeps the session identifiers and class start minute, creates a new static stream list and a
     * 20-thread pool, loads language resources, and starts the state manager in the Inited state;
     * nothing connects until start is called.
     */
    public PlaybackConnection(@NonNull ConnectionParams params, @NonNull Context context, @NonNull ListenerObject listenerObject){

        super(context, listenerObject, null);
        this.connectionParams = params;
        this.paramsObject = connectionParams.getParams();
        this.serverIP = params.serverUrl;
        sessionSn = params.sessionSn;
        sessionRoomId = params.sessionRoomId;
        classStartMin = params.clockStartMin;
        this.context = context;

        // Static, so building a second instance drops the list held for any earlier one.
        recordNetStreams = new ArrayList<RecordNetStream>();
        // Stored in the inherited connectUrl; start connects to rtmpUrl plus session and instance
        // parts, not to this value.
        connectUrl="rtmp://" + serverIP + "/tutormeetplayback/" + sessionSn + "_null_760";
        executor = Executors.newScheduledThreadPool(20);
        this.listenerObject = listenerObject;
        Language.load(context);
        stateManager = new PlaybackStateManager(this);
        // The manager is started before the first setState; every later stage change reaches
        // onStateChanged through it.
        stateManager.start();
        stateManager.setState(PlaybackStateManager.State.Inited);
    }

    /**
     * Checks the container and API host synchronously, reporting INVALID_PARAMS or
     * READ_API_HOST_FAIL and returning if either is missing. It then copies the hosts into
     * TutorMeetConstants and does all network work in an AsyncTask. Each failure inside the task
     * reports an error code and ends the task with null, so the caller learns of failures only
     * through errorMsgInterface.
     */
    @Override
    public void start(WhiteboardContainer whiteboardContainer, final TutorMeetInit init) {
        if (whiteboardContainer == null) {
            if(this.listenerObject != null){
                if(this.listenerObject.errorMsgInterface != null){
                    this.listenerObject.errorMsgInterface.errorCode(ErrorMsgInterface.INVALID_PARAMS);
               }
            }
            return;
        }

        final Whiteboard whiteborad = whiteboardContainer.whiteboard;
        if(TextUtils.isEmpty(init.mobApiHost)){
            if(this.listenerObject != null) {
                if(this.listenerObject.errorMsgInterface != null){
                    this.listenerObject.errorMsgInterface.errorCode(ErrorMsgInterface.READ_API_HOST_FAIL);

                }
            }
            return;
        }
        // Static constants shared by the module; they must be set before the task starts, because
        // readRecordingWBData and downloadPPT build their URLs from MOB_API_HOST.
        TutorMeetConstants.MOB_API_HOST = init.mobApiHost;
        TutorMeetConstants.PLAYBACK_WEB_HOST = init.playbackWebHost;
        TutorMeetConstants.MATERIAL_HOST = init.materialHost;
        TutorMeetConstants.LOG_HOST = init.logHost;
        TutorMeetConstants.PLAYBACK_INSTANCE_NUMBER = init.playbackInstanceNumber;

        // Queued on the pool, so the log request runs in parallel with the AsyncTask below.
        executor.execute(new AddSessionLog(TutorMeetConstants.LOG_PLAYBACK, "Play"));

        new AsyncTask<Void, Void, String>() {
            // Steps run in a fixed order: the log read sets rtmpUrl and fills eventList, the
            // connection must exist before any stream is built, and whiteboardHandler must exist
            // before downloadPPT fills its pages.
            @Override
            protected String doInBackground(Void... params) {
                if (DEBUG) {
                    Log.d("sessionroommodule", "PlaybackConnection start AsyncTask begin");
                }

                //read recordingWb data
                if (readRecordingWBData(sessionSn, sessionRoomId) == false) {
                    if (DEBUG) {
                        Log.d("sessionroommodule", "PlaybackConnection start AsyncTask end: readRecordingWBData failed");
                    }
                    return null;
                }
                if(listenerObject != null) {
                    // The delegate is copied only when a composer object already exists at this
                    // point.
                    if (listenerObject.videoComposerInterface != null && videoComposer != null) {
                        videoComposer.delegate = listenerObject.videoComposerInterface;
                    }
                }

                //connect rtmp url for a random playback instance
                connection = new NetConnection();
                // Timeout settings for the RTMP connection; AMF0 encoding is set for the
                // connection, while the shared object created later uses AMF3.
                connection.configuration().put("IOTimeout", 60);
                connection.configuration().put("inactivityTimeout", 70);
                connection.objectEncoding(ObjectEncoding.AMF0);
                clientHandler = new ClientHandler(PlaybackConnection.this);
                connection.client(clientHandler);
                connection.addEventListener(PlaybackConnection.this);
                if (TextUtils.isEmpty(rtmpUrl)) {
                    if(PlaybackConnection.this.listenerObject != null) {
                        if(PlaybackConnection.this.listenerObject.errorMsgInterface != null){
                            PlaybackConnection.this.listenerObject.errorMsgInterface.errorCode(3);
                        }
                    }
                    if (DEBUG) {
                        Log.d("sessionroommodule", "PlaybackConnection start AsyncTask end: empty rtmpUrl");
                    }
                    return null;
                }

                // Random.nextInt needs a positive bound, so PLAYBACK_INSTANCE_NUMBER must be at
                // least 1; the result ranges from 1 to that number, e.g. with 4 instances the URL
                // ends in sessionSn_sessionRoomId_ followed by 1, 2, 3 or 4.
                int instanceNumber = new Random().nextInt(TutorMeetConstants.PLAYBACK_INSTANCE_NUMBER) + 1;
                connection.connect(rtmpUrl + sessionSn + "_" + sessionRoomId + "_" + instanceNumber, null, "", "", "false");
                // Polls every 10 ms; 6000 polls give a limit of about 60 s before CONNECT_TIMEOUT
                // is reported. The loop also ends if close clears isPlaying while it waits.
                int timeIndex = 0;
                while (!connection.connected()) {
                    try {
                        Thread.sleep(10);
                        if(++timeIndex >= 6000){
                            if(!connection.connected()){
                                if(PlaybackConnection.this.listenerObject != null) {
                                    if(PlaybackConnection.this.listenerObject.errorMsgInterface != null){
                                        PlaybackConnection.this.listenerObject.errorMsgInterface.errorCode(ErrorMsgInterface.CONNECT_TIMEOUT);
                                    }
                                }
                                if (DEBUG) {
                                    Log.d("sessionroommodule", "PlaybackConnection start AsyncTask end: connect timed out");
                                }
                                return null;
                            }
                        }
                        if(!isPlaying) {
                            if (DEBUG) {
                                Log.d("sessionroommodule", "PlaybackConnection start AsyncTask end: isPlaying => false");
                            }
                            return null;
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        if (DEBUG) {
                            Log.d("sessionroommodule", "PlaybackConnection start AsyncTask end: connect exception");
                        }
                        return null;
                    }
                }

                // The handler is created here, after the connection is up and before downloadPPT,
                // which writes page names and sizes into whiteboardHandler.pages.
                whiteboardHandler = new WhiteboardHandler(whiteboardContainer);
                whiteboardHandler.isPlayback = true;
                // This handler serves the replayed shape, pointer and mouse events;
                // createSharedObject attaches a separate handler instance to the shared object.
                users_soHandler = new Users_soHandler(context, connection, whiteborad, whiteboardHandler);
                //download PPT file
                if (downloadPPT() == false) {
                    if (DEBUG) {
                        Log.d("sessionroommodule", "PlaybackConnection start AsyncTask end: downloadPPT failed");
                    }
                    return null;
                }

                // playback session PPT->WB->video
                parseWBFile();

                // Set after parseWBFile has built the streams and fixed sessionStartTime;
                // ProcessWBFile is only started further down.
                readFinish = true;

                // eventList starts out non-null, so in practice this catches a log that produced
                // no lines with at least two dash-separated fields.
                if (eventList == null || eventList.size() == 0) {
                    if(PlaybackConnection.this.listenerObject != null) {
                        if(PlaybackConnection.this.listenerObject.errorMsgInterface != null){
                            PlaybackConnection.this.listenerObject.errorMsgInterface.errorCode(ErrorMsgInterface.READ_RECORDING_WB_EVENT_FAIL);
                        }
                    }
                    if (DEBUG) {
                        Log.d("sessionroommodule", "PlaybackConnection start AsyncTask end: no eventList");
                    }
                    return null;
                }

                createSharedObject(whiteborad);

                // After parseWBFile the presenter entry, if any, sits at index 0, so the first
                // match is the presenter.
                RecordNetStream presenter = null;
                for (int i = 0; i < recordNetStreams.size(); i++) {
                    if (recordNetStreams.get(i).isPresenter) {
                        presenter = recordNetStreams.get(i);
                        break;
                    }
                }

                if(presenter != null) {
                    // Example: prefix "p/", room "R", serial "S" and suffix ".mp4" give "p/R_S/S_"
                    // + PRESENTER_VIDEO_NAME + ".mp4".
                    String streamName = presenter.prefixName +
                            sessionRoomId + "_" + sessionSn + "/" + sessionSn + "_" + TutorMeetConstants.PRESENTER_VIDEO_NAME + presenter.suffixName;
                    PlaybackConnection.this.connection.call("getStreamLengthFromClient", null, streamName);
                }
                else {
                    PlaybackConnection.this.connection.call("getStreamLengthFromClient", null,
                            loggedInSuccessUserName, sessionRoomId + "_" + sessionSn + "/" + sessionSn + "_" + TutorMeetConstants.PRESENTER_VIDEO_NAME);
                }

                // playback session set recored session time to app
                if (listenerObject != null) {
                    // Length in whole seconds from the presenter's arrival to the last event;
                    // since eventList is sorted, the last entry is the latest. Example: last event
                    // 1,000,125,400 and presenterInTime 1,000,000,000 give 125 after long
                    // division.
                    if(Connection.listenerObject.playbackInterface != null) {
                        Connection.listenerObject.playbackInterface.setStreamLength((eventList.get(eventList.size() - 1).time - presenterInTime) / 1000);

                    }
                }

                // Started last, once streams, pages and sessionTime exist; seek later replaces
                // this thread with a fresh one.
                processWBFile = new Thread(new ProcessWBFile());
                processWBFile.start();
                if (DEBUG) {
                    Log.d("sessionroommodule", "PlaybackConnection start AsyncTask end");
                }
                return null;
            }

        }.execute((Void) null);
    }

    /**
     * Connects the users_so shared object over the open connection, with a listener that receives
     * this connection and a new Users_soHandler as its client.
     */
    private void createSharedObject(Whiteboard whiteborad){
        users_so = new SharedObject("users_so");
        usersSharedObjectListener = new UsersSharedObjectListener(this);
        users_so.addEventListener(usersSharedObjectListener);
        users_so.objectEncoding(ObjectEncoding.AMF3);
        users_so.connect(connection, "users_so");
        users_so.client(new Users_soHandler(this.context, connection, whiteborad, whiteboardHandler));
    }

    // get PPT file from web server
    private boolean downloadPPT() {
        // Posts session, room, compStatus and materialSn as a form body, reads pptUrl and picUrl
        // from the JSON "data" object, then parses the XML at pptUrl. Each "file" element becomes
        // one page with its name, width and height. Any exception, such as a null compStatus or
        // materialSn passed to URLEncoder, a missing JSON key or attribute, or a non-integer size,
        // ends in READ_MATERIAL_URL_FAIL and false.
        String getMaterialUrl = TutorMeetConstants.WEB_PROTOCOL + "://" + TutorMeetConstants.MOB_API_HOST + "/mobcommon/webapi/aftersession/1/getmaterialurl";
        try {
            // Builds a body such as sessionSn=S1&sessionRoomId=R1&compStatus=C&materialSn=M, with
            // each key and value URL-encoded in UTF-8.
            String data = URLEncoder.encode("sessionSn", "UTF-8") + "="
                    + URLEncoder.encode(sessionSn, "UTF-8");

            data += "&" + URLEncoder.encode("sessionRoomId", "UTF-8")
                    + "=" + URLEncoder.encode(sessionRoomId, "UTF-8");

            data += "&" + URLEncoder.encode("compStatus", "UTF-8")
                    + "=" + URLEncoder.encode(connectionParams.compStatus, "UTF-8");

            data += "&" + URLEncoder.encode("materialSn", "UTF-8")
                    + "=" + URLEncoder.encode(connectionParams.materialSn, "UTF-8");

            // The host parameter is added only when a playback web host was given to start.
            if(!TextUtils.isEmpty(TutorMeetConstants.PLAYBACK_WEB_HOST)) {
                data += "&" + URLEncoder.encode("host", "UTF-8")
                        + "=" + URLEncoder.encode(TutorMeetConstants.PLAYBACK_WEB_HOST, "UTF-8");
            }

            JSONObject json = utils.httpPost(getMaterialUrl, data);
            String pptUrl = json.getJSONObject("data").getString("pptUrl");
            // picUrl is kept for later use as the base URL of page images in page events and in
            // startVideoComposer.
            picUrl = json.getJSONObject("data").getString("picUrl");
            if(TextUtils.isEmpty(pptUrl) || TextUtils.isEmpty(picUrl)){
                if(this.listenerObject != null){
                    if(this.listenerObject.errorMsgInterface != null) {
                        this.listenerObject.errorMsgInterface.errorCode(ErrorMsgInterface.READ_MATERIAL_URL_FAIL);
                    }
                }
                return false;
            }
            URL url = new URL(pptUrl);

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try {
                // Turns off DOCTYPE declarations in the parser; if the parser lacks this feature,
                // the exception is ignored and parsing goes on without it.
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (Exception featureException) {
                // parser does not support the feature
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(new InputSource(url.openStream()));

            // Merges adjacent text nodes before the elements are read.
            doc.getDocumentElement().normalize();
            NodeList nodeList = doc.getElementsByTagName("file");
            // Sizes the page array to the number of file elements before filling it by index;
            // ProcessWBFile later resizes it from the highest page index in the log.
            whiteboardHandler.setNumOfPage(nodeList.getLength());
            for (int i = 0; i < nodeList.getLength(); i++) {
                whiteboardHandler.pages[i].pageImageName = nodeList.item(i).getAttributes().getNamedItem("name").getNodeValue();
                whiteboardHandler.pages[i].width = Integer.parseInt(nodeList.item(i).getAttributes().getNamedItem("w").getNodeValue());
                whiteboardHandler.pages[i].height = Integer.parseInt(nodeList.item(i).getAttributes().getNamedItem("h").getNodeValue());
            }
        } catch (Exception e) {
            if(this.listenerObject != null){
                if(this.listenerObject.errorMsgInterface != null){
                    this.listenerObject.errorMsgInterface.errorCode(ErrorMsgInterface.READ_MATERIAL_URL_FAIL);
                }
            }
            return false;
        }
        return true;
    }

    // get recordingWB data from mob-api service
    private boolean readRecordingWBData(String sessionSn, String sessionRoomId) {
        // Posts the host, session and room, plus clientSn, fileName and compStatus when they are
        // not empty, and reads the log URL from the JSON "data" string. It picks rtmpUrl by the
        // server the URL names, then reads the log line by line into eventList and sorts it by
        // time. An empty URL or any exception reports READ_RECORDING_FILE_URL_FAIL and returns
        // false, leaving eventList with whatever was read before the failure.
        String getRecordingUrl = TutorMeetConstants.WEB_PROTOCOL + "://" + TutorMeetConstants.MOB_API_HOST + "/mobcommon/webapi/aftersession/1/getrecordingurl";
        try {
            String data = URLEncoder.encode("host", "UTF-8") + "="
                    + URLEncoder.encode(serverIP + ":81", "UTF-8");
            data += "&" + URLEncoder.encode("sessionSn", "UTF-8") + "="
                    + URLEncoder.encode(sessionSn, "UTF-8");
            data += "&" + URLEncoder.encode("sessionRoomId", "UTF-8")
                    + "=" + URLEncoder.encode(sessionRoomId, "UTF-8");
            if(!TextUtils.isEmpty(connectionParams.userSn)) {
                data += "&" + URLEncoder.encode("clientSn", "UTF-8")
                        + "=" + URLEncoder.encode(connectionParams.userSn, "UTF-8");
            }
            if(!TextUtils.isEmpty(connectionParams.fileName)) {
                data += "&" + URLEncoder.encode("fileName", "UTF-8")
                        + "=" + URLEncoder.encode(connectionParams.fileName, "UTF-8");
            }
            if(!TextUtils.isEmpty(connectionParams.compStatus)) {
                data += "&" + URLEncoder.encode("compStatus", "UTF-8")
                        + "=" + URLEncoder.encode(connectionParams.compStatus, "UTF-8");
            }
            String result = Http.post(getRecordingUrl, data);
            String recordingWBServiceURL = new JSONObject(result).getString("data");
            if (DEBUG) {
                Log.d("sessionroommodule", "readRecordingWBData: " + recordingWBServiceURL);
            }
            if(TextUtils.isEmpty(recordingWBServiceURL)){
                if(this.listenerObject != null){
                    if(this.listenerObject.errorMsgInterface != null) {
                        this.listenerObject.errorMsgInterface.errorCode(ErrorMsgInterface.READ_RECORDING_FILE_URL_FAIL);
                    }
                }
                return false;
            }

            // get RTMP URL for playback
            if(recordingWBServiceURL.contains(connectionParams.serverUrl)){
                rtmpUrl = connectionParams.getPlaybackRtmpUrl(connectionParams.serverUrl, connectionParams.internalServer);
            }
            else if(recordingWBServiceURL.contains(connectionParams.origServerIP)){
                rtmpUrl = connectionParams.getPlaybackRtmpUrl(connectionParams.origServerIP, connectionParams.origInternalServerIP);
            }

            if (DEBUG) {
                Log.d("sessionroommodule", "RTMP URL for Playback: " + rtmpUrl);
            }

            // read event lines from the recording URL
            URL url = new URL(recordingWBServiceURL);
            // With "\r\n" as the delimiter each token is one line; a trailing lone "\r" on a token
            // is stripped below.
            Scanner scanner = new Scanner(url.openStream());
            scanner = scanner.useDelimiter("\r\n");
            while (scanner.hasNext()) {
                String temp = scanner.next();
                // Only a mark at the very start of a token is removed, which covers a log that
                // begins with one.
                if (temp.startsWith(UTF8_BOM)) {
                    temp = temp.substring(1);
                }
                if (temp.endsWith("\r")) {
                    temp = temp.substring(0, temp.length() - 1);
                }

                // event[0]: timecode
                // event[1]: event type
                // event[2]: event params
                String[] event = temp.split("-", 3);
                // The dash split is limited to three parts, so params may contain dashes; the same
                // line is also split on every "|" into recordParams. Example "120000-5-a|b-c"
                // gives event ["120000","5","a|b-c"] and record ["120000-5-a","b-c"]. Lines with
                // fewer than two dash parts are dropped, and a non-numeric first part throws in
                // SessionEvent and fails the whole read.
                String[] record = temp.split("\\|");

                if (event.length >= 2)
                    eventList.add(new SessionEvent(event, record));
            }
            // The sort is stable, so events with equal times keep their order in the file.
            Collections.sort(eventList);
        } catch (Exception e) {
            if(this.listenerObject != null){
                if(this.listenerObject.errorMsgInterface != null) {
                    this.listenerObject.errorMsgInterface.errorCode(ErrorMsgInterface.READ_RECORDING_FILE_URL_FAIL);
                }
            }
            return false;
        }

        return true;
    }

    // collapse repeated enter entries to the first one and repeated leave entries to the last one
    private void removeDuplicatedEnterLeaveTime(RecordNetStream stream) {
        // Entries are {time, action} with 1 for enter and 0 for leave. A run of enters keeps its
        // first entry and a run of leaves keeps its last. Example [E10,E20,L30,L40,E50]: E20 is
        // removed, then L30 is removed when L40 follows it, leaving [E10,L40,E50]. Entry 0 must
        // exist; createNetStream always adds one.
        if (stream != null) {
            long prevAction = stream.enterLeaveTime.get(0)[1];
            for (int i = 1; i < stream.enterLeaveTime.size(); i++) {
                if (prevAction == 1 && stream.enterLeaveTime.get(i)[1] == 1) {
                    stream.enterLeaveTime.remove(i);
                    i--;
                }
                else if (prevAction == 0 && stream.enterLeaveTime.get(i)[1] == 0) {
                    stream.enterLeaveTime.remove(i - 1);
                    i--;
                }
                else {
                    prevAction = stream.enterLeaveTime.get(i)[1];
                }
            }
        }
    }

    private boolean isPlaybackWebcastSession(int roomType) {
        // True for the listed webcast, short session, lobby, live, training and other listed room
        // types; parseWBFile stores the result in isLobbySession.
        return roomType == TutorMeetConstants.ROOM_TYPE_WEBCAST1 || roomType == TutorMeetConstants.ROOM_TYPE_WEBCAST2
                || roomType == TutorMeetConstants.ROOM_TYPE_WEBCAST3
                || roomType == TutorMeetConstants.ROOM_TYPE_WEBCAST4
                || roomType == TutorMeetConstants.ROOM_TYPE_WEBCAST5
                || roomType == TutorMeetConstants.ROOM_TYPE_WEBCAST6
                || roomType == TutorMeetConstants.ROOM_TYPE_WEBCAST7
                || roomType == TutorMeetConstants.ROOM_TYPE_WEBCAST8
                || roomType == TutorMeetConstants.ROOM_TYPE_WEBCAST9
                || roomType == TutorMeetConstants.ROOM_TYPE_10MIN_SHORT_SESSION
                || roomType == TutorMeetConstants.ROOM_TYPE_20MIN_SHORT_SESSION
                || roomType == TutorMeetConstants.ROOM_TYPE_HYBRID_LOBBY_SESSION
                || roomType == TutorMeetConstants.ROOM_TYPE_LIVE_WEBCAST
                || roomType == TutorMeetConstants.ROOM_TYPE_OXFORD_WEBCAST
                || roomType == TutorMeetConstants.ROOM_TYPE_TRAINING_SESSION;
    }

    // create the record streams and compute the session start time from the event list
    private void parseWBFile() {
        // Walks the sorted log once: init events set the start offset, record events create one
        // stream per new publisher and may set sessionTime, and logout events pair leave times
        // with the next matching record time. It then moves the presenter to index 0, adjusts
        // sessionTime for the presenter's arrival and absences and the offset, and stores it as
        // sessionStartTime. It sets the Parsing state at entry and Playing at exit.
        if (DEBUG) {
            Log.d("sessionroommodule", "parseWBFile start");
        }
        if (stateManager != null) {
            stateManager.setState(PlaybackStateManager.State.Parsing);
        }
        // Gives this background thread a Looper; prepare is skipped when one exists because a
        // second prepare on the same thread throws.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        int i;
        for (i = 0; i < eventList.size() && isPlaying; i++) {
            SessionEvent se = eventList.get(i);
            if (se.eventType.equals(TutorMeetConstants.PLAYBACK_INIT_EVENT)) {
                playbackInitTime = se.time;
                // Example: params "a-90" set the offset to 90,000 ms and "a--5" set it to 0. "a-"
                // splits to one piece because trailing empty strings are dropped, so the offset
                // keeps its previous value.
                String[] initParams = se.eventParams[2].split("-");
                if (initParams.length > 1) {
                    if (initParams[1].isEmpty()) {
                        sessionStartTimeOffset = 0;
                    }
                    else {
                        sessionStartTimeOffset = Long.parseLong(initParams[1]) * 1000;
                    }
                }
            }
            else if (se.eventType.equals(TutorMeetConstants.PLAYBACK_RECORD_EVENT) && !se.eventParams[2].split("\\|")[0].contains("IT_")) {
                boolean isPresenter = false;
                // The room type comes from the third "|" field of the line and is overwritten by
                // each record event, so the last one seen wins.
                roomType = Integer.parseInt(se.recordParams[2]);
                int index = findRecordNetStream(se);
                final String[] publishArray = se.eventParams[2].split("\\|");
                // A second "|" field of "1" marks the presenter.
                if (se.recordParams[1].equals("1")) {
                    isPresenter = true;
                    if ((roomType == TutorMeetConstants.ROOM_TYPE_WEBCAST1
                            || roomType == TutorMeetConstants.ROOM_TYPE_20MIN_SHORT_SESSION
                            || roomType == TutorMeetConstants.ROOM_TYPE_10MIN_SHORT_SESSION) && index < 0) {
                        // For these three room types the first presenter appearance sets
                        // sessionTime to the scheduled start: the serial's first ten characters,
                        // read as yyyyMMddHH, plus classStartMin as minutes, in GMT+08:00. A
                        // ParseException is only printed and leaves sessionTime unchanged.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmm");
                        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
                        try {
                            sessionTime = simpleDateFormat.parse(sessionSn.substring(0, 10) + classStartMin).getTime();
                        }
                        catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    isLobbySession = isPlaybackWebcastSession(roomType);
                }
                else if (!isFirstStudent && roomType != TutorMeetConstants.ROOM_TYPE_WEBCAST1
                        && roomType != TutorMeetConstants.ROOM_TYPE_20MIN_SHORT_SESSION
                        && roomType != TutorMeetConstants.ROOM_TYPE_10MIN_SHORT_SESSION) {
                    // In other room types the first non-presenter appearance gives the start time
                    // instead.
                    isFirstStudent = true;
                    sessionTime = se.time;
                }
                if (index < 0) {
                    boolean videoCap = false;
                    // && binds tighter than ||, so video is received when the publish flag is "1",
                    // or when it is "0" in one of the three listed conference room types.
                    if (publishArray[1].equals("1") || publishArray[1].equals("0") && (roomType == TutorMeetConstants.ROOM_TYPE_30MIN_SHORT_CONFERENCE
                            || roomType == TutorMeetConstants.ROOM_TYPE_JR_CONFERENCE
                            || roomType == TutorMeetConstants.ROOM_TYPE_JR_INTERACTIVE_DEMO)) {
                        videoCap = true;
                    }
                    if (isPresenter) {
                        // The presenter's stream is always named PRESENTER_VIDEO_NAME;
                        // findRecordNetStream renames the same way, so lookups match.
                        publishArray[0] = TutorMeetConstants.PRESENTER_VIDEO_NAME;
                    }
                    final boolean fVideoCap = videoCap;
                    // Only a publisher's first appearance creates a stream; its initialTime is
                    // that event's time.
                    createNetStream(se.time, publishArray, isPresenter, fVideoCap);
                    // The user-in callback runs on its own thread, so the parse loop does not wait
                    // for the listener.
                    new Thread() {
                        @Override
                        public void run() {
                            if (listenerObject != null && listenerObject.userSOInterface != null) {
                                listenerObject.userSOInterface.onUserIn(publishArray[0],
                                        publishArray[1].equals("1") ? TutorMeetConstants.ROLE_COORDINATOR : TutorMeetConstants.ROLE_STUDENT, fVideoCap);
                            }
                        }
                    }.start();
                }
            }
            else if (se.eventType.equals(TutorMeetConstants.PLAYBACK_LOGOUT_EVENT)) {
                // Adds a leave entry, then scans forward for the next record event of the same
                // publisher. On a match the logout time goes to leaveTime and the record time to
                // enterTime, keeping the two lists paired by index; with no match only
                // enterLeaveTime gets the leave.
                int index = findRecordNetStream(se);
                if (index >= 0) {
                    RecordNetStream recordNetStream = recordNetStreams.get(index);
                    recordNetStream.enterLeaveTime.add(new Long[]{se.time, 0L});
                    // find the next login of the same user
                    for (int j = i; j < eventList.size(); j++) {
                        if (eventList.get(j).eventType.equals(TutorMeetConstants.PLAYBACK_RECORD_EVENT) && !se.eventParams[2].split("\\|")[0].contains("IT_")) {
                            String[] publishArray = eventList.get(j).eventParams[2].split("\\|");
                            if (eventList.get(j).recordParams[1].equals("1")) {
                                publishArray[0] = TutorMeetConstants.PRESENTER_VIDEO_NAME;
                            }
                            if (recordNetStream.publishName.equals(publishArray[0])) {
                                recordNetStream.leaveTime.add(se.time);
                                recordNetStream.enterTime.add(eventList.get(j).time);
                                // Removing and re-adding at the same index leaves the list order
                                // unchanged.
                                recordNetStreams.remove(index);
                                recordNetStreams.add(index, recordNetStream);
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Moving the presenter to index 0 shifts the earlier entries up by one, so the loop still
        // visits each stream once; checkPresenterIn and start rely on the presenter being first.
        for (i = 0; i < recordNetStreams.size(); i++) {
            RecordNetStream recordNetStream = recordNetStreams.get(i);
            if (recordNetStream.isPresenter) {
                recordNetStreams.remove(i);
                recordNetStreams.add(0, recordNetStream);
                presenterInTime = recordNetStream.initialTime;
                // Example: presenterInTime 5,000,000 and sessionTime 4,000,000 give 5,001,000.
                if (sessionTime < presenterInTime) {
                    sessionTime = presenterInTime + 1000;
                }
                checkPresenterIn(sessionTime);
            }
            removeDuplicatedEnterLeaveTime(recordNetStream);
        }

        // For 20-minute short sessions with a known offset the start is presenterInTime plus the
        // offset after the +1000 and -1000 cancel. Otherwise the offset is added, e.g. 5,001,000
        // with 90,000 gives 5,091,000, and with no init event the -1 offset gives 5,000,999.
        if (roomType == TutorMeetConstants.ROOM_TYPE_20MIN_SHORT_SESSION && sessionStartTimeOffset >= 0) {
            sessionTime = presenterInTime + 1000 + sessionStartTimeOffset;
        }
        else {
            sessionTime += 1000 + sessionStartTimeOffset;
        }
        sessionTime -= 1000;
        sessionStartTime = sessionTime;

        if (listenerObject != null && listenerObject.playbackInterface != null) {
            // Gap in seconds as a double, e.g. 91,000 ms past the presenter's arrival gives 91.0.
            listenerObject.playbackInterface.setSessionStartTimeGap((sessionTime - presenterInTime) / 1000.0);
        }
        if (stateManager != null) {
            stateManager.setState(PlaybackStateManager.State.Playing);
        }
        if (DEBUG) {
            Log.d("sessionroommodule", "parseWBFile end");
        }
    }

    // move the session time past the presenter's absence if it falls inside one
    public void checkPresenterIn(long time) {
        // Reads index 0, so it must run after parseWBFile has moved the presenter there. Each
        // leave time is paired with the enter time at the same index, and a time strictly inside a
        // gap sets sessionTime to 1 s after the return. Example: leave 100,000, enter 160,000 and
        // time 120,000 give 161,000; a time equal to the leave time is left alone.
        RecordNetStream recordNetStream = recordNetStreams.get(0);
        for (int i = 0; i < recordNetStream.leaveTime.size() && i < recordNetStream.enterTime.size(); i++) {
            if (time > recordNetStream.leaveTime.get(i) && time < recordNetStream.enterTime.get(i)) {
                sessionTime = recordNetStream.enterTime.get(i) + 1000;
            }
        }
    }

    /**
     * class SessionEvent
     */
    public static class SessionEvent implements Comparable
    {
        /**
         * Log time in ms from the first dash field; ordering and every time comparison use it.
         */
        public long time;
        public String eventType;
        /**
         * Up to three dash parts of the line: time, type and the remaining params.
         */
        public String[] eventParams;
        /**
         * The whole line split on every "|"; handlers read the presenter flag, room type, shape
         * fields and ids from it.
         */
        public String[] recordParams;

        public SessionEvent(){
        }

        public SessionEvent(String[] eventParams, String[] recordParams){
            // Throws NumberFormatException when the first part is not a long, which makes
            // readRecordingWBData fail.
            this.time = Long.parseLong(eventParams[0]);
            this.eventType = eventParams[1];
            this.eventParams = eventParams;
            this.recordParams = recordParams;
        }

        public int compareTo(Object otherObject)
        {
            // Orders by time only; the raw Comparable cast throws ClassCastException for any other
            // type.
            return (time > ((SessionEvent)(otherObject)).time) ? 1 :(time < ((SessionEvent)(otherObject)).time) ? -1 : 0;
        }
    }
    /**
     * plays the clap hands effect
     */
    private class clapHandsThread implements Runnable
    {
        /**
         * Plays the clap effect through clientHandler; wb_msg_handling runs it on a new thread for
         * each clap event.
         */
        @Override
        public void run() {
            clientHandler.playClapHands();
        }
    }

    /**
     * Per-publisher playback state: the NetStream and its PlaybackReceiver, leave and enter times
     * paired by index, the enter/leave history, the time of first appearance, and the name prefix
     * and suffix used to build the stream path.
     */
    public class RecordNetStream
    {
        public ArrayList<Long> leaveTime;
        public ArrayList<Long> enterTime;
        public ArrayList<Long[]> enterLeaveTime;
        public long initialTime;
        public NetStream netStream;
        public String prefixName;
        public String suffixName;
        public String publishName;
        public boolean isPresenter;
        public PlaybackNetStream playbackNetStream;
        public boolean isSeeking;
        public long lastSeekSystemTime;

        public RecordNetStream(){
            isSeeking = false;
            leaveTime = new ArrayList<Long>();
            enterTime = new ArrayList<Long>();
            enterLeaveTime = new ArrayList<Long[]>();
            initialTime = 0;
            prefixName = "";
            suffixName = "";
            lastSeekSystemTime = 0;
        }

        /**
         * Clears the receiver buffer and the stream's pending time-code and session events, then
         * seeks and clears the NetStream buffer. The receiver timer is reset and its timestamp set
         * to the same position, cut to a long, so displayed time restarts from the seek point. The
         * event lists are cleared under their own locks, so code that synchronizes on the same
         * lists cannot see them half cleared.
         */
        public void seek(double _fSeekPos){
            ((PlaybackReceiver)netStream.getVideo()).clearBuffer();
            playbackNetStream.prevSeekPos = _fSeekPos;
            synchronized (playbackNetStream.timeCodeEvents) { playbackNetStream.timeCodeEvents.clear(); }
            synchronized (playbackNetStream.sessionEvents) { playbackNetStream.sessionEvents.clear(); }
            isSeeking = true;
            netStream.seek(_fSeekPos);
            netStream.clearBuffer();
            ((PlaybackReceiver)netStream.getVideo()).clearTimer();
            ((PlaybackReceiver)netStream.getVideo()).setTimestamp((long)_fSeekPos);
            lastSeekSystemTime = System.currentTimeMillis();
        }
    }

    /**
     * Attaches a video view to the recorded stream published under the given name.
     */
    @Override
    public void attachVideoView(String _videoViewName, SurfaceView _videoViewHolder) {
        // Matches by publishName and attaches the view to the first match only; the presenter's
        // name is PRESENTER_VIDEO_NAME, and an unknown name attaches nothing.
        Log.d("sessionroommodule", "attachVideoView size = " + recordNetStreams.size());
        for(int i = 0; i< recordNetStreams.size(); i++){
            RecordNetStream recordNetStream = recordNetStreams.get(i);
            if(recordNetStream.publishName.equals(_videoViewName)){
                if (DEBUG) {
                    Log.d("sessionroommodule", "attachVideoView to " + _videoViewName);
                }
                ((PlaybackReceiver)recordNetStream.netStream.getVideo()).attachVideoView(_videoViewHolder);
                break;
            }
        }
    }

    /**
     * Sets the gain on the receiver of the first stream whose publishName matches; an unknown name
     * changes nothing.
     */
    public void setUserVolume(String _userID, int level) {
        for(int i = 0; i<recordNetStreams.size(); i++){
            RecordNetStream recordNetStream = recordNetStreams.get(i);
            if(recordNetStream.publishName.equals(_userID)){
                if (DEBUG) {
                    Log.d("sessionroommodule", "setUserVolume userName: " + _userID + ", level: " + level);
                }
                ((PlaybackReceiver)recordNetStream.netStream.getVideo()).setGainLevel(level);
                break;
            }
        }
    }

    public int getUserVolume(String _userID)
    {
        // Returned as is when no stream matches the name.
        int volume = 5;
        for(int i = 0; i<recordNetStreams.size(); i++){
            RecordNetStream recordNetStream = recordNetStreams.get(i);
            if(recordNetStream.publishName.equals(_userID)){
                volume = ((PlaybackReceiver)recordNetStream.netStream.getVideo()).getGainLevel();
                break;
            }
        }
        return volume;
    }

    /**
     * Builds the stream path from the publish fields and starts play at position 0; ProcessWBFile
     * seeks it later. Three or fewer fields give room_serial/serial_name, four add field 3 as a
     * prefix, and five or more also add field 4 as a suffix. Example ["u1","0","x","p/"] with room
     * R and serial S plays "p/R_S/S_u1". The receiver gets a flag telling whether a proxy server
     * was given.
     */
    public void createNetStream(long initialTime, final String[] publishArray, boolean isPresenter, boolean isEnableVideo)
    {
        RecordNetStream recordNetStream = new RecordNetStream();
        recordNetStream.initialTime = initialTime;
        recordNetStream.publishName = publishArray[0];
        recordNetStream.netStream = new NetStream(connection);
        if(publishArray.length <= 3){
            recordNetStream.netStream.play(new PlaybackReceiver(publishArray[0], !TextUtils.isEmpty(connectionParams.proxyServer)),
                    sessionRoomId + "_" + sessionSn + "/" + sessionSn + "_" + publishArray[0], 0);
        }
        else if(publishArray.length <= 4) {
            recordNetStream.prefixName = publishArray[3];
            recordNetStream.netStream.play(new PlaybackReceiver(publishArray[0], !TextUtils.isEmpty(connectionParams.proxyServer)),
                    publishArray[3] + sessionRoomId + "_" + sessionSn + "/" + sessionSn + "_" + publishArray[0], 0);
        }
        else {
            recordNetStream.prefixName = publishArray[3];
            recordNetStream.suffixName = publishArray[4];
            recordNetStream.netStream.play(new PlaybackReceiver(publishArray[0], !TextUtils.isEmpty(connectionParams.proxyServer)),
                    publishArray[3] + sessionRoomId + "_" + sessionSn + "/" + sessionSn + "_" + publishArray[0] + publishArray[4], 0);
        }

        // Audio is always received; video only when the caller passes isEnableVideo.
        recordNetStream.netStream.receiveAudio(true);
        recordNetStream.netStream.receiveVideo(isEnableVideo);

        recordNetStream.isPresenter = isPresenter;
        recordNetStream.netStream.addEventListener(new PlaybackNetStreamEventListener(recordNetStream));
        recordNetStream.playbackNetStream = new PlaybackNetStream(recordNetStream, this);
        recordNetStream.netStream.client(recordNetStream.playbackNetStream);
        // The first enter entry, which removeDuplicatedEnterLeaveTime reads as entry 0.
        recordNetStream.enterLeaveTime.add(new Long[]{initialTime, 1L});
        recordNetStreams.add(recordNetStream);
    }

    /**
     * Sets a new initialTime and moves the stream to the end of the list; done on the presenter
     * entry, this would take it off index 0, which checkPresenterIn reads.
     */
    public void updateNetStream(int index, long initialTime)
    {
        RecordNetStream recordNetStream = recordNetStreams.get(index);
        recordNetStream.initialTime = initialTime;
        recordNetStreams.remove(index);
        recordNetStreams.add(recordNetStream);
    }

    /**
     * Applies one log event by its type: record, page, shape, chat, clap, pointer, mouse, shape
     * delete or material audio. Logout events and unknown types do nothing. ProcessWBFile and
     * recoverWb call it with every event type except non-IT_ record and clap events, and
     * ProcessWBFile also leaves out material audio.
     */
    public void wb_msg_handling(SessionEvent s) {
        if (s.eventType.equals(TutorMeetConstants.PLAYBACK_RECORD_EVENT) && !s.eventParams[2].split("\\|")[0].contains("IT_")){
            // A presenter record only sets presenterLogin. Any other record resumes that
            // publisher's stream and marks its receiver as receiving in state 0, the state pause
            // acts on. The stream must exist, since an index of -1 would make get throw.
            if(s.recordParams[1].equals("1")){
                if(!presenterLogin) {
                    presenterLogin = true;
                }
            }
            else{
                int i = findRecordNetStream(s);

                RecordNetStream recordNetStream = recordNetStreams.get(i);
                ((PlaybackReceiver)recordNetStream.netStream.getVideo()).isReceiving = true;
                ((PlaybackReceiver)recordNetStream.netStream.getVideo()).streamState = 0;
                recordNetStream.netStream.resume();
                recordNetStream.playbackNetStream.isPause = false;
            }
        }
        else if (s.eventType.equals(TutorMeetConstants.PLAYBACK_LOGOUT_EVENT)) {
        }
        else if (s.eventType.equals(TutorMeetConstants.PLAYBACK_PAGE_EVENT)) {
            // The page index comes from the params. The page image is added as a shape of type
            // "10", with the page size from downloadPPT and picUrl plus the page image name as its
            // URL. The bounds check skips indexes past the page array.
            currentPageNum = Integer.parseInt(s.eventParams[2]);
            if (whiteboardHandler != null && currentPageNum < whiteboardHandler.pages.length) {

                WhiteboardHandler.whiteboardObj obj = whiteboardHandler.new whiteboardObj();
                obj.id = "0";
                obj.shapeType = "10";

                obj.property[0] = 5;
                obj.property[1] = 4;
                obj.property[2] = "0";
                obj.property[3] = whiteboardHandler.pages[currentPageNum].width;
                obj.property[4] = whiteboardHandler.pages[currentPageNum].height;
                obj.property[5] = picUrl + whiteboardHandler.pages[currentPageNum].pageImageName;
                obj.property[6] = 1;
                obj.property[7] = -1;
                obj.property[8] = 0;
                // An event whose time is exactly 1 clears the board, draws the page now and passes
                // the image to the composer; any other time stores the object on the page for a
                // later redraw.
                if (s.time == 1) {
                    whiteboardHandler.clearWhiteboard();
                    whiteboardHandler.addChild("0", "10", obj);
                    whiteboardHandler.setCurrentPageNum(currentPageNum);
                    if(videoComposer != null){
                        videoComposer.addMaterial(picUrl + whiteboardHandler.pages[currentPageNum].pageImageName);
                    }
                } else {
                    whiteboardHandler.addChildAtPage(obj, currentPageNum);
                }
            }
        }
        else if (s.eventType.equals(TutorMeetConstants.PLAYBACK_SHAPE_EVENT)) {// draw the element on the page

            // The object is built from recordParams, with the last field as its id and field 1 as
            // its shape type.
            WhiteboardHandler.whiteboardObj obj = whiteboardHandler.getWhiteboardObj(s.recordParams);
            obj.id = s.recordParams[s.recordParams.length - 1];
            obj.shapeType = s.recordParams[1];
            if (whiteboardHandler != null) {
                if(obj.shapeType.equals("10")){
                    // Image URLs containing "/materials/" are rebased on picUrl, e.g.
                    // ".../materials/abc/p3.jpg" becomes picUrl + "p3.jpg".
                    if(obj.property[5].toString().indexOf("/materials/") >=0){
                        obj.property[5] = picUrl + Uri.parse(obj.property[5].toString()).getLastPathSegment();
                    }
                }
                if (s.time == 1) {
                    users_soHandler.resetWebMouseFromSrvr();
                    users_soHandler.resetWebPointerFromSrvr();
                    // An object with id "0" clears the board before it is added.
                    if (s.recordParams[s.recordParams.length - 1].equals("0")) {
                        whiteboardHandler.clearWhiteboard();
                    }
                    whiteboardHandler.addChild(s.recordParams[s.recordParams.length - 1], s.recordParams[1], obj);
                } else {
                    whiteboardHandler.addChildAtPage(obj, currentPageNum);
                }
            }
        }
        else if (s.eventType.equals(TutorMeetConstants.PLAYBACK_CHAT_EVENT)) {// forward the chat message
            // With two or more "|" fields, field 0 is the header and field 1 the text. Otherwise
            // the text follows "<h3>" with "</h3>" removed, and the header is everything before
            // "<h3>". Headers containing " to " are not forwarded.
            if(s.recordParams.length >= 2){
                if(!s.recordParams[0].contains(" to ")){
                    sendMessage(s.recordParams[0], s.recordParams[1]);
                }
            }
            else{
                String temp = s.recordParams[0];
                int i = temp.indexOf("<h3>");
                if(i >= 0) {
                    temp = temp.substring(i + 4).replace("</h3>", "");
                    if (!s.recordParams[0].substring(0, i).contains(" to ")) {
                        sendMessage(s.recordParams[0].substring(0, i), temp);
                    }
                }
            }
        }
        else if (s.eventType.equals(TutorMeetConstants.PLAYBACK_CLAP_HANDS_EVENT)){
            Thread t = new Thread(new clapHandsThread());
            t.start();
        }
        else if (s.eventType.equals(TutorMeetConstants.PLAYBACK_POINTER_EVENT)) {
            // Only params with exactly two "|" parts are passed on; any other shape is ignored.
            String [] s1 = s.eventParams[2].split("\\|");
            if(s1.length == 2){
                users_soHandler.webPointerFromSrvr("", s1[0], s1[1]);
            }
        }
        else if (s.eventType.equals(TutorMeetConstants.PLAYBACK_MOUSE_EVENT)) {
            String [] s1 = s.eventParams[2].split("\\|");
            if(s1.length == 2){
                users_soHandler.webMouseFromSrvr("", s1[0], s1[1]);
            }
        }
        else if (s.eventType.equals(TutorMeetConstants.PLAYBACK_DELETE_SHAPE_EVENT)) {// remove the element on the page
            // With a time of exactly 1 the shape named in the params is removed from the board;
            // otherwise the id in the last record field is removed from the current page.
            if (whiteboardHandler != null) {
                if (s.eventParams.length >= 3) {
                    if (s.time == 1) {
                        whiteboardHandler.removeChild(s.eventParams[2]);
                    } else {
                        whiteboardHandler.removeChildAtPage(s.recordParams[s.recordParams.length-1], currentPageNum);
                    }
                }
            }
        }
        else if (s.eventType.equals(TutorMeetConstants.PLAYBACK_MTL_AUDIO_EVENT)) {
            // The sound URL is the protocol, the webHostName property and the path from the
            // params. Statuses 1, 2 and 3 all make the same call, with the position rounded to a
            // whole number, e.g. "12.6" gives 13; any other status is ignored.
            String url = s.eventParams[2].split("\\|")[0];
            String status = s.recordParams[1];
            String playTime = s.recordParams[2];
            String currentPos = s.recordParams[3];
            String soundPath = TutorMeetConstants.WEB_PROTOCOL + "://" + (String) paramsObject.propertyValues.get("webHostName")+ url;
            switch (status) {
                case "1": {
                    if (listenerObject != null) {
                        if (listenerObject.remoteControlInterface != null) {
                            listenerObject.remoteControlInterface.onPlaySoundFromSrvr("", soundPath, Math.round(Double.parseDouble(currentPos)));
                        }
                    }
                    break;
                }
                case "2": {
                    if (listenerObject != null) {
                        if (listenerObject.remoteControlInterface != null) {
                            listenerObject.remoteControlInterface.onPlaySoundFromSrvr("", soundPath, Math.round(Double.parseDouble(currentPos)));
                        }
                    }
                    break;
                }
                case "3": {
                    if (listenerObject != null) {
                        if (listenerObject.remoteControlInterface != null) {
                            listenerObject.remoteControlInterface.onPlaySoundFromSrvr("", soundPath, Math.round(Double.parseDouble(currentPos)));
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    private int findRecordNetStream(SessionEvent _se){
        // Applies the same presenter rename as parseWBFile, then returns the index of the first
        // stream with that publishName, or -1.
        String[] publishArray = _se.eventParams[2].split("\\|");
        if(_se.recordParams[1].equals("1")){
            publishArray[0] = TutorMeetConstants.PRESENTER_VIDEO_NAME;
        }
        int recordNetStreamIndex = -1;
        for (int i = 0; i < recordNetStreams.size(); i++) {
            if (recordNetStreams.get(i).publishName.equals(publishArray[0])) {
                recordNetStreamIndex = i;
                break;
            }
        }
        return recordNetStreamIndex;
    }

    // use for Text Chat object added event
    private void sendMessage(String _original, String _msg) {

        // The header is expected as "<h1>user time</h1>". The user is the text between "<h1>" and
        // the last space, and the time runs from that space to "</h1>". Example "<h1>amy
        // 12:00</h1>" gives "amy" and " 12:00", keeping the leading space. A last space outside
        // the tags makes substring throw.
        if (DEBUG) {
            Log.d("sessionroommodule", _original);
        }
        int index = _original.indexOf("<h1>") + 4;
        int index2 = _original.lastIndexOf(" ");
        String userid = _original.substring(index, index2);
        index = _original.indexOf("</h1>") ;
        String userTime = _original.substring(index2, index);

        // skip messages sent by "IT_" accounts
        if(!userid.toUpperCase().contains("IT_")) {
            Utils.ChatMessage chatMsg = utils.new ChatMessage(userid,userTime, _msg,"");

            if(listenerObject != null){
                if(listenerObject.chatMsgChangeListener != null){
                    listenerObject.chatMsgChangeListener.chatChange(chatMsg);
                }
            }
        }
    }

    /* seek interface
     * isPause = true
     * clear net stream buffer
     * clear video view buffer
     * clear video view timing queue
     * restart the original process thread to set ppt page and wb shape then set stream position
     */
    public boolean seek(int seekTime) {

        // seekTime is in seconds from sessionStartTime, with 0 treated as 1, e.g. 30 gives
        // sessionTime = sessionStartTime + 30,000. Each stream is paused and its buffer cleared,
        // the previous replay thread gets up to 5 s to end, pages are cleared and a new
        // ProcessWBFile replays up to the new time. It returns false and does nothing while a
        // started composer exists.
        if (DEBUG) {
            Log.d("sessionroommodule", "sessionTime seek to " + (sessionStartTime + seekTime * 1000));
        }
        if(videoComposer == null || !videoComposer.started()){
            int time = seekTime;

            if(time == 0){
                time = 1;
            }

            // Stays false until the new ProcessWBFile thread begins.
            isSessionStart = false;
            sessionTime = time * 1000 + sessionStartTime;

            if (listenerObject != null){
                if(listenerObject.remoteControlInterface != null) {
                    listenerObject.remoteControlInterface.isLoadingFinish(false);
                }
            }

            for (int i = 0; i < recordNetStreams.size(); i++) {
                RecordNetStream recordNetStream = recordNetStreams.get(i);
                if (recordNetStream.netStream != null) {
                    if (connection != null) {
                        try {
                            recordNetStream.netStream.pause();
                        }
                        catch (Exception e){
                            if(listenerObject != null){
                                if(listenerObject.errorMsgInterface != null) {
                                    listenerObject.errorMsgInterface.errorCode(ErrorMsgInterface.NETSTREAM_PAUSE_FAIL);
                                }
                            }
                            // A pause failure reports the error and ends the loop, so later
                            // streams are not paused by this call.
                            break;
                        }
                        recordNetStream.playbackNetStream.isPause = true;
                        ((PlaybackReceiver)recordNetStream.netStream.getVideo()).clearBuffer();
                        recordNetStream.playbackNetStream.isPlaying = false;
                    }
                }
                // Each stream reached by the loop is marked playing again, even if no connection
                // existed to pause it.
                recordNetStream.playbackNetStream.isPlaying = true;
                if (recordNetStream.isPresenter) {
                    ((PlaybackReceiver) recordNetStream.netStream.getVideo()).clearTimer();
                }
            }
            try {
                if (processWBFile != null) {
                    // Waits at most 5 s; the pages are cleared and preloadIndex reset only after
                    // this wait.
                    processWBFile.join(5000);
                }
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (whiteboardHandler != null) {
                whiteboardHandler.clearPages();
            }

            preloadIndex = 0;
            processWBFile = new Thread(new ProcessWBFile());
            processWBFile.start();
            return true;
        }
        else{
            return false;
        }
    }

    // replay whiteboard events up to the sync time code and redraw the current page
    public void recoverWb(int currentTimeSec){
        // Replays events from preloadIndex up to presenterInTime plus syncAdjustBaseCurTimeCode
        // seconds, skipping non-IT_ record events and clap events. It stores the index of the
        // first later event, then clears the board and redraws the current page. Example:
        // presenterInTime 5,000,000 and an offset of 60 stop at the first event after 5,060,000;
        // if none is later, preloadIndex is unchanged.
        for(int i = preloadIndex; i < eventList.size() ; i++){
            SessionEvent se = eventList.get(i);
            if(se.time > presenterInTime+syncAdjustBaseCurTimeCode*1000){
                preloadIndex = i;
                break;
            }

            if((!se.eventType.equals(TutorMeetConstants.PLAYBACK_RECORD_EVENT) || se.eventParams[2].split("\\|")[0].contains("IT_")) && !se.eventType.equals(TutorMeetConstants.PLAYBACK_CLAP_HANDS_EVENT)) {
                wb_msg_handling(se);
            }
        }

        whiteboardHandler.clearWhiteboard();
        whiteboardHandler.reDrawPage(currentPageNum);

        return;
    }

    /**
     * class ProcessWBFile implements Runnable
     * set ppt page
     * draw whiteboard element
     * chat
     * seek streams to the session time
     */
    private class ProcessWBFile implements Runnable
    {
        /**
         * Replays every event up to sessionTime so the board matches that time, collects the
         * record events, then schedules a seek for each stream to its own position. Each step
         * checks isPlaying, so close stops it between events. After the seeks are scheduled it
         * reports loading finished and sets presenterLogin.
         */
        public void run() {
            if (DEBUG) {
                Log.d("sessionroommodule", "ProcessWBFile begin");
            }

            ArrayList<SessionEvent> recordEventList = new ArrayList<SessionEvent>();
            if(isPlaying) {
                isSessionStart = true;

                int pageNum = 0;

                // The page array is resized to the highest page index in the log plus one, e.g.
                // page events 0, 3 and 2 give 4 pages; this replaces the count set by downloadPPT.
                for (int j = 0; j < eventList.size() && isPlaying; j++) {
                    SessionEvent se = eventList.get(j);
                    if (se.eventType.equals(TutorMeetConstants.PLAYBACK_PAGE_EVENT)) {
                        int pageNumIndex = Integer.parseInt(se.eventParams[2]);
                        if (pageNumIndex > pageNum) {
                            pageNum = pageNumIndex;
                        }
                    }
                }

                if (whiteboardHandler != null) {
                    whiteboardHandler.setNumOfPage(pageNum + 1);
                }

                // Events up to sessionTime are applied in time order. Non-IT_ record events are
                // kept for the seek pass, and clap and material audio events are skipped during
                // this catch-up. preloadIndex becomes the index of the first later event.
                for(int i=0; i < eventList.size() && isPlaying; i++){
                    SessionEvent se = eventList.get(i);
                    if(se.time > sessionTime){
                        preloadIndex = i;
                        break;
                    }

                    if(se.eventType.equals(TutorMeetConstants.PLAYBACK_RECORD_EVENT) && !se.eventParams[2].split("\\|")[0].contains("IT_")) {
                        recordEventList.add(se);
                    }
                    else if(se.eventType.equals(TutorMeetConstants.PLAYBACK_CLAP_HANDS_EVENT) || se.eventType.equals(TutorMeetConstants.PLAYBACK_MTL_AUDIO_EVENT)){
                    }
                    else {
                        wb_msg_handling(se);
                    }
                }

                if (whiteboardHandler != null) {
                    whiteboardHandler.reDrawPage(currentPageNum);
                }

                for(int i=0; i < recordEventList.size() && isPlaying; i++) {
                    SessionEvent se = recordEventList.get(i);
                    long totalLeaveTime = 0;
                    int index = findRecordNetStream(se);
                    if (index >= 0) {

                        RecordNetStream recordNetStream = recordNetStreams.get(index);
                        // Only the record event that created the stream is used, since its time
                        // equals initialTime. The presenter is always seeked; other streams only
                        // when seeking away from the start or when they began before sessionTime.
                        if (recordNetStream.initialTime == se.time && (recordNetStream.isPresenter || sessionTime != sessionStartTime || recordNetStream.initialTime < sessionTime)) {
                            // totalLeaveTime adds up each absence that ended before sessionTime.
                            // If sessionTime falls inside an absence, the presenter moves
                            // sessionTime to its return, while others add the part before
                            // sessionTime. Example: initialTime 1,000,000, leave 1,100,000, enter
                            // 1,160,000 and sessionTime 1,300,000 give 60,000 and a seek to
                            // 240,000.
                            for (int j = 0; j < recordNetStream.leaveTime.size(); j++) {
                                if (recordNetStream.leaveTime.get(j) < sessionTime && recordNetStream.enterTime.get(j) < sessionTime) {
                                    totalLeaveTime += recordNetStream.enterTime.get(j) - recordNetStream.leaveTime.get(j);
                                } else if (recordNetStream.leaveTime.get(j) < sessionTime) {
                                    if (recordNetStream.isPresenter) {
                                        sessionTime = recordNetStream.enterTime.get(j);
                                        break;
                                    } else {
                                        totalLeaveTime += (sessionTime - recordNetStream.leaveTime.get(j));
                                    }
                                    break;
                                }
                            }

                            // Seeking the presenter away from the start sets the static isSeeking,
                            // and isNeedRecover as well if the presenter had an absence.
                            if (recordNetStream.isPresenter && sessionTime != sessionStartTime) {
                                isSeeking = true;
                                if (totalLeaveTime > 0) {
                                    isNeedRecover = true;
                                }
                            }

                            try {
                                // Paused streams are resumed before the seek so that playback
                                // continues from the new position.
                                if (recordNetStream.playbackNetStream.isPause) {
                                    ((PlaybackReceiver) recordNetStream.netStream.getVideo()).resume();
                                    recordNetStream.netStream.resume();
                                    recordNetStream.playbackNetStream.isPause = false;
                                }

                                // Position in ms within this stream; it is computed now because
                                // sessionTime may change for later streams.
                                final double fSeekPos = sessionTime - recordNetStream.initialTime - totalLeaveTime;
                                new Thread() {
                                    public void run() {
                                        // The seek runs kFirstSeekDelayTime ms later on its own
                                        // thread, so the loop and the loading-finished call below
                                        // do not wait for it.
                                        try {
                                            // delay the first seek of the stream
                                            Thread.sleep(kFirstSeekDelayTime);
                                            recordNetStream.seek(fSeekPos);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (DEBUG) {
                                Log.d("sessionroommodule", recordNetStream.publishName + " sessionTime seek to: " + (sessionTime - recordNetStream.initialTime - totalLeaveTime) + ", totalLeaveTime: " + totalLeaveTime);
                            }

                        }
                    }
                }

                // Called once the seeks are scheduled, up to 3 s before they actually run.
                if (listenerObject != null){
                    if(listenerObject.remoteControlInterface != null) {
                        listenerObject.remoteControlInterface.isLoadingFinish(true);
                    }
                }

                presenterLogin = true;

                if (DEBUG) {
                    Log.d("sessionroommodule", "ProcessWBFile end");
                }
            }
            else{
                if (DEBUG) {
                    Log.d("sessionroommodule", "ProcessWBFile end: isPlaying => false");
                }
                return;
            }
        }
    }

    // pause all stream
    public boolean pause(){
        // Pauses only streams whose receiver is in state 0, pausing the receiver first and then
        // the NetStream, and sets the Paused state. A failure reports NETSTREAM_PAUSE_FAIL and
        // stops the loop. It returns false without change while a started composer exists.
        if (DEBUG) {
            Log.d("sessionroommodule", "pause");
        }

        if(videoComposer == null || !videoComposer.started()) {
            if (stateManager != null) {
                stateManager.setState(PlaybackStateManager.State.Paused);
            }
            for (int i = 0; i < recordNetStreams.size(); i++) {
                RecordNetStream recordNetStream = recordNetStreams.get(i);
                if(((PlaybackReceiver)recordNetStream.netStream.getVideo()).streamState == 0) {
                    ((PlaybackReceiver) recordNetStream.netStream.getVideo()).pause();
                    try {
                        recordNetStream.netStream.pause();
                        recordNetStream.playbackNetStream.isPause = true;
                    }
                    catch (Exception e){
                        if(listenerObject != null){
                            if(listenerObject.errorMsgInterface != null) {
                                listenerObject.errorMsgInterface.errorCode(ErrorMsgInterface.NETSTREAM_PAUSE_FAIL);
                            }
                        }
                        break;
                    }
                }
            }
            return true;
        }
        else{
            return false;
        }
    }

    // resume all stream
    public boolean resume(){
        // Resumes only streams whose receiver is in state 2, the receiver first and then the
        // NetStream, and sets the Playing state. A failure reports error code 16 and stops the
        // loop. It returns false while a started composer exists.
        if (DEBUG) {
            Log.d("sessionroommodule", "resume");
        }

        if(videoComposer == null || !videoComposer.started()) {
            if (stateManager != null) {
                stateManager.setState(PlaybackStateManager.State.Playing);
            }
            for (int i = 0; i < recordNetStreams.size(); i++) {
                RecordNetStream recordNetStream = recordNetStreams.get(i);
                if (((PlaybackReceiver) recordNetStream.netStream.getVideo()).streamState == 2) {
                    ((PlaybackReceiver) recordNetStream.netStream.getVideo()).resume();
                    try {
                        recordNetStream.netStream.resume();
                        recordNetStream.playbackNetStream.isPause = false;
                    }
                    catch (Exception e){
                        if(listenerObject != null){
                            if(listenerObject.errorMsgInterface != null) {
                                listenerObject.errorMsgInterface.errorCode(16);
                            }
                        }
                        break;
                    }
                }
            }
            return true;
        }
        return false;
    }

    // close connection and all streams
    public void close() {

        // Sets Closed and clears isPlaying first, so the replay loops stop at their next check. It
        // then closes and releases every stream, empties the static list, and closes the shared
        // object and connection, ignoring their exceptions. After that it clears the whiteboard
        // and client handler, nulls the static listener, waits up to 1 s for the replay thread,
        // and closes the composer and state manager.
        if (DEBUG) {
            Log.d("sessionroommodule", "PlaybackConnection close start");
        }

        if (stateManager != null) {
            stateManager.setState(PlaybackStateManager.State.Closed);
        }

        isPlaying = false;
        for (int i = 0; i < recordNetStreams.size(); i++) {
            RecordNetStream recordNetStream = recordNetStreams.get(i);
            if (recordNetStream.netStream != null) {
                recordNetStream.netStream.close();
                if (recordNetStream.netStream.getVideo() != null) {
                    recordNetStream.playbackNetStream.isPlaying = false;
                    ((PlaybackReceiver) recordNetStream.netStream.getVideo()).release();
                }
                // The NetStream reference is dropped so later lookups do not reach a closed
                // stream.
                recordNetStreams.get(i).netStream = null;
            }
        }
        recordNetStreams.clear();
        try {
            if (users_so != null) {
                if (usersSharedObjectListener != null) {
                    users_so.removeEventListener(usersSharedObjectListener);
                    usersSharedObjectListener = null;
                }
                users_so.close();
            }

            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
        }

        if (whiteboardHandler != null) {
            whiteboardHandler.clearPages();
            whiteboardHandler = null;
        }

        if(clientHandler != null){
            clientHandler.close();
            clientHandler = null;
        }

        listenerObject = null;
        try {
            if (processWBFile != null) {
                processWBFile.join(1000);
            }
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }

        if(videoComposer != null){
            videoComposer.close();
            videoComposer = null;
        }
        if(stateManager != null){
            stateManager.close();
            stateManager = null;
        }

        if (DEBUG) {
            Log.d("sessionroommodule", "PlaybackConnection close end");
        }
    }

    @Override
    public void onStateChanged(PlaybackStateManager.State state) {
        if(listenerObject != null){
            if(listenerObject.videoComposerInterface != null) {
                if(state == PlaybackStateManager.State.Seeking){
                    if(videoComposer != null && videoComposer.started()) {
                        long currentTimestamp = videoComposer.forceDuration();
                        if (DEBUG) {
                            Log.d("sessionroommodule", VideoComposer.INNER_TAG + "onVideoComposerInterrupted: " + currentTimestamp);
                        }
                        listenerObject.videoComposerInterface.onVideoComposerInterrupted(currentTimestamp);
                    }
                    else{
                        if (DEBUG) {
                            Log.d("sessionroommodule", VideoComposer.INNER_TAG + "onVideoComposerUnready");
                        }
                        listenerObject.videoComposerInterface.onVideoComposerUnready();
                    }
                }
                else if(state == PlaybackStateManager.State.Playing){
                    if (DEBUG) {
                        Log.d("sessionroommodule", VideoComposer.INNER_TAG + "onVideoComposerReady");
                    }
                    listenerObject.videoComposerInterface.onVideoComposerReady();
                }
                else{
                    if (DEBUG) {
                        Log.d("sessionroommodule", VideoComposer.INNER_TAG + "onVideoComposerUnready");
                    }
                    listenerObject.videoComposerInterface.onVideoComposerUnready();
                }
            }
        }
    }

    /**
     * Restarts the composer, adds the current page image, and registers each stream's recording
     * path with its receiver's display time. Streams with no suffix use ".flv". whiteboardHandler
     * must still exist, so this cannot follow close.
     */
    public boolean startVideoComposer(){
        if(videoComposer != null){
            videoComposer.stop();
            videoComposer.start();
            videoComposer.addMaterial(picUrl + whiteboardHandler.pages[currentPageNum].pageImageName);
            for(RecordNetStream stream : recordNetStreams){
                String suffix = stream.suffixName.isEmpty() ? ".flv" : stream.suffixName;
                videoComposer.setInputFileStartTime("//localhost/tutormeet_recording/video_201801/" + sessionRoomId + "_" + sessionSn + "/" + sessionSn + "_" + stream.publishName + suffix,
                        ((PlaybackReceiver)stream.netStream.getVideo()).getDisplayTime());
            }
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Composes the video unless the call cancels, then stops the composer in both cases; returns
     * false when no composer exists.
     */
    public boolean stopVideoComposer(boolean isCancel){
        if(videoComposer != null) {
            if(!isCancel){
                videoComposer.composeVideo();
            }
            videoComposer.stop();
            return true;
        }
        else{
            return false;
        }
    }
}
