/*
 * Drives the chain of asynchronous requests that takes a user into a live class, a cloud course or
 * a recorded class playback, and acts as the TaskListener for every MobileApi call it starts. A
 * live entry runs enter-session-room, then tutor-meet init and login, then opens
 * TutorSessionRoomActivity with ConnectionParams built from the login reply. When the stored app
 * config enables the new flow and the entry is not a demo, it opens the activity right after the
 * enter step instead. Playback runs view-video (skipped for free videos), then video detail and
 * tutor-meet init, then opens the playback activity. The isPlayback flag, set before each init
 * call, tells the shared init callback which path to continue; enterData, tutorMeetInitData and
 * the video fields carry results between callbacks, and failures other than the attendance report
 * end in canNotEnter.
 */
package com.selmelia.renronex_android;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selmelia.business.databean.cloudcourse.EnterCloudCourseEntry;
import com.selmelia.business.module.login.UserDataUtils;
import com.selmelia.sessionroomlibrary.base.LogUtil;
import com.selmelia.sessionroommodule.ConnectionParams;
import com.selmelia.renronex_android.base.BaseAppCompatActivity;
import com.selmelia.renronex_android.base.ErrorHandle;
import com.selmelia.renronex_android.sessionroom.TutorConnectionUtils;
import com.selmelia.renronex_android.sessionroom.TutorSessionRoomActivity;
import com.renronex.utils.SDKLog;
import com.renronex.utils.logutils.LogMessageUtil;
import com.obleno.MobileApi;
import com.obleno.common.TutorSetting;
import com.obleno.common.data.ClassInfoData;
import com.obleno.common.data.EnterData;
import com.obleno.common.data.FreeVideoData;
import com.obleno.common.data.GreenDayAppConfigData;
import com.obleno.common.data.TutorMeetInitData;
import com.obleno.common.data.TutorMeetLoginData;
import com.obleno.common.data.VideoDetailData;
import com.obleno.common.data.VideoInfoData;
import com.obleno.common.data.ViewVideoData;
import com.tutortool.base.StatusCode;
import com.tutortool.connect.TaskListener;
import com.ralbevo.track.MLSFAgent;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Description:进入课堂的控制类.
 */
public class SessionRoomControl implements TaskListener {
    final String TAG = "SessionRoomControl";
    /**
     * Class and user details for a live entry. They are built locally by startTutorMeetInit or
     * replaced by the enter-session-room result, then read by the login call,
     * creatConnectionParams and the log helpers.
     */
    EnterData enterData;
    /**
     * Chooses between the not-started and the closed message when entry fails with
     * ERROR_CODE_100201; each enterSessionRoom call sets it and setActivity clears it.
     */
    boolean isSesionNotStart = false;
    /**
     * Set by enterDemo. It makes a failed entry show the demo alert and keeps the older
     * init-then-login path even when the new flow is enabled.
     */
    boolean isDemo = false;
    /**
     * Set by enterLearnRoomWithMGM; when true, canNotEnter shows the invite message ahead of the
     * demo and error cases.
     */
    boolean fromMGM = false;

    BaseAppCompatActivity activity;

    private String sessionSn;
    private String materialSn;
    /**
     * Start time handed to the playback activity; the VideoInfoData path overwrites it, and the
     * free-video path leaves it unchanged.
     */
    private String classStartTime = "00:30";

    MobileApi mobileApi;
    /**
     * Result of the tutor-meet init task. Both ConnectionParams builders read WEB_AUTH_HOST from
     * it, so it must be set before either runs, and it supplies the hosts passed to the session
     * activities.
     */
    TutorMeetInitData tutorMeetInitData;
    ViewVideoData viewVideoData;
    /**
     * Set by the video detail task and read only in the playback branch of the init callback,
     * which runs after that task has set isPlayback.
     */
    VideoDetailData videoDetailData;
    /**
     * Busy flag for the recorded-playback entry points, which start nothing while it is true. It
     * is set when a playback request starts and cleared on failure or once the playback activity
     * is launched.
     */
    private boolean isProcess = false;
    /**
     * Keys of the login log payloads built by the two response log helpers and addMessageLogs.
     */
    private final String SUCCESS = "success";
    private final String STATUS = "status";
    private final String DESCRIPTION = "description";
    private final String RESPONSE = "response";
    private final String CLASS_INFO = "classinfo";
    private final String SERVER = "server";
    private final String E_NAME = "ename";
    String consultantNameText;
    /**
     * Tells the shared tutor-meet init callback whether to open playback or go on with the live
     * login. Only the video detail callback sets it true; the live entry paths set it false.
     */
    private boolean isPlayback = false;

    public SessionRoomControl(BaseAppCompatActivity activity) {
        setActivity(activity);
        mobileApi = MobileApi.getInstance(activity);
    }

    public boolean isProcess() {
        return isProcess;
    }

    /**
     * Rebinds the controller to another activity and its MobileApi instance, and resets the demo
     * and not-started flags; fromMGM and isProcess keep their values.
     */
    public void setActivity(BaseAppCompatActivity activity) {
        this.activity = activity;
        mobileApi = MobileApi.getInstance(activity);
        isDemo = false;
        isSesionNotStart = false;
    }

    /**
     * Entry for a cloud course. No enter-session-room call is made, so the ClassInfoData that the
     * later login step and creatConnectionParams read is filled here from the course entry, with
     * class type 8. Clearing isPlayback first makes the init callback take the login path.
     */
    public void startTutorMeetInit(EnterCloudCourseEntry.DataBean dataBean, String bookConsultantName) {

        LogUtil.d(TAG, "start cloud course tutor meeting...");
        activity.showProgress();
        isPlayback = false;
        enterData = new EnterData();
        ClassInfoData classInfoData = new ClassInfoData();
        classInfoData.setConsultantName(bookConsultantName);
        classInfoData.setClientSn(String.valueOf(dataBean.getClientSn()));
        classInfoData.setRandStr(dataBean.getRoomRandString());
        classInfoData.setSessionRoomId(dataBean.getRoomNumber());
        classInfoData.setSessionSn(dataBean.getSessionSn());
        classInfoData.setClassType("8");
        classInfoData.setCompStatus("abc");
        // With the compStatus just set, this check passes, so userCompStatus is cleared.
        if (!TextUtils.isEmpty(classInfoData.getCompStatus())) {
            classInfoData.setUserCompStatus("");
        }
        enterData.setClassInfo(classInfoData);
        mobileApi.tutorMeetInit(this);
    }

    /**
     * Checks the recording in this order: not yet generated, joined by net, then a missing file
     * serial (0 or less), each ending in an alert. Only a usable file starts the view-video
     * request, and only when no playback request is already running.
     */
    public void startSessionRoomRecorded(VideoInfoData videoInfoData, boolean isSessionNotFinish) {
        if (!videoInfoData.isFileGenerated()) {
            activity.showAlertDialog(R.drawable.learning_icon_tips, activity.getString(R.string.reminder), activity.getString(R.string.recordAfter24hour), activity.getString(R.string.iknown));
        } else if (videoInfoData.isJoinNet()) {
            activity.showAlertDialog(R.drawable.learning_icon_tips, activity.getString(R.string.reminder), activity.getString(R.string.E01Msg05), activity.getString(R.string.iknown));
        } else {
            if (videoInfoData.getFileSn() <= 0) {
                showRecordBroken();
            } else {
                Log.i(TAG, "isProcess=" + isProcess);
                if (!isProcess) {
                    mobileApi.viewVideo(this, videoInfoData.getSessionSn(), videoInfoData.getMaterialSn(), videoInfoData.getFileSn(), videoInfoData.getVideoBrand());
                    // The serials, consultant name and start time stored here are used by the
                    // video detail and init callbacks when they build the playback connection.
                    sessionSn = videoInfoData.getSessionSn();
                    materialSn = videoInfoData.getMaterialSn();
                    consultantNameText = videoInfoData.getConsultantName();
                    classStartTime = videoInfoData.getClassStartTime();
                    activity.showProgress();
                    isProcess = true;
                }
            }
        }
    }

    private void showRecordBroken() {
        activity.showAlertDialog(R.drawable.learning_icon_tips, activity.getString(R.string.reminder), activity.getString(R.string.recordWithProblem), activity.getString(R.string.iknown));
    }

    /**
     * Free-video entry, which skips view-video and goes straight to video detail. The session
     * serial is the last underscore-separated part of the file name, e.g. a name ending in _5521
     * gives 5521, and a name with no underscore is used whole. The material serial is left empty.
     */
    public void startSessionRoomRecorded(FreeVideoData freeVideoData) {
        if (!isProcess && activity != null) {
            consultantNameText = freeVideoData.getConsultName();
            String[] subFileName = freeVideoData.getFilename().split("_");
            sessionSn = subFileName[subFileName.length-1];
            materialSn = "";
            getVideoDetail(freeVideoData.getFilename());
            activity.showProgress();
            isProcess = true;
        }
    }

    /**
     * Final playback step, called from the init callback. Without a server IP or session serial it
     * shows the broken-record alert. Otherwise it builds the playback ConnectionParams, opens the
     * playback activity with the hosts from tutorMeetInitData, and reports the entry to MLSFAgent
     * with true for playback.
     */
    public void startSessionRoomRrecorded(String serverIP, String sessionSn, String classStartTime, String compStatus, String videoName, String origServerIP, String proxyServer, String internalServer, String origInternalServerIP) {
        if (serverIP != null && sessionSn != null) {
            ConnectionParams connectionParams = createPlaybackConnectionParams(serverIP, sessionSn, compStatus, videoName, origServerIP, proxyServer, internalServer, origInternalServerIP);
            TutorSessionRoomActivity.startPlayBackActivity(activity, connectionParams, classStartTime, consultantNameText,
                    tutorMeetInitData.getTUTOR_CONSOLE_APP_HOST(),
                    TutorConnectionUtils.getMobapiHost(activity),
                    tutorMeetInitData.getLOG_HOST(),
                    tutorMeetInitData.getMATERIAL_HOST(),
                    connectionParams.serverUrl,
                    TutorSetting.getInstance(activity).getLang());
            MLSFAgent.getInstance().enterSessionRoom(true,sessionSn);
        } else {
            showRecordBroken();
        }
    }

    /**
     * Reports attendance. Both callbacks only log the result, and it never changes the entry
     * state.
     */
    public void customerAttend(String sessionSn) {
        mobileApi.customerAttend(this, sessionSn);
    }

    /**
     * An empty file name shows error 603001 instead of requesting the detail.
     */
    private void getVideoDetail(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            activity.showAlertDialog(R.drawable.learning_icon_tips, activity.getString(R.string.alertTitle), String.format(activity.getResources().getString(R.string.code_default), 603001), activity.getString(R.string.iknown));
        } else {
            mobileApi.getVideoDetail(this, fileName);
        }
    }

    /**
     * Moves each finished MobileApi task on to the next step of its chain, casting data to the
     * type that task returns.
     */
    @Override
    public void onTaskSuccess(int taskId, Object data, StatusCode code) {
        // 30: view video
        if (taskId == MobileApi.TASK_VIEW_VIDEO) {
            // A null reply stops the chain with code 100002 and an empty file name with 602001,
            // both clearing the busy state; a usable name moves on to video detail.
            viewVideoData = (ViewVideoData) data;
            if (viewVideoData == null) {
                activity.showAlertDialog(R.drawable.learning_icon_tips, activity.getString(R.string.alertTitle), activity.getString(R.string.code_100002), activity.getString(R.string.iknown));
                activity.dismissProgress();
                isProcess = false;
            } else if (TextUtils.isEmpty(viewVideoData.getFileName())) {
                activity.showAlertDialog(R.drawable.learning_icon_tips, activity.getString(R.string.alertTitle), String.format(activity.getResources().getString(R.string.code_default), 602001), activity.getString(R.string.iknown));
                activity.dismissProgress();
                isProcess = false;
            } else if (!(viewVideoData.getFileName() instanceof String)) {
                activity.showAlertDialog(R.drawable.learning_icon_tips, activity.getString(R.string.alertTitle), String.format(activity.getResources().getString(R.string.code_default), 602002), activity.getString(R.string.iknown));
            } else {
                getVideoDetail(viewVideoData.getFileName());
            }
        // 35: video detail
        } else if (taskId == MobileApi.TASK_GET_VIDEO_DETAIL) {
            // Setting isPlayback before the init call routes its result to the playback branch
            // below.
            videoDetailData = (VideoDetailData) data;
            isPlayback = true;
            mobileApi.tutorMeetInit(this);
        // 11: enter data
        } else if (taskId == MobileApi.TASK_ENTER_SESSIONROOM) {
            enterData = (EnterData) data;
            // When entry is refused, canNotEnter picks the alert from the MGM flag, the demo flag
            // and the status code.
            if (enterData.isCanEnter()) {
                isPlayback = false;

                // Reads the cached app config. getUseNewTM chooses between opening the session
                // activity directly with just the session serial, demo flag, language and class
                // type, and the older init-then-login chain, which demos always take.
                GreenDayAppConfigData.DataBean dataBean = TutorSetting.getInstance(activity).getObject(
                        GreenDayAppConfigData.DataBean.class.getSimpleName(), GreenDayAppConfigData.DataBean.class);
                if (dataBean.getUseNewTM() && !isDemo) {
                    Log.d(TAG,"useNewTM Login");
                    //新的課堂啟動流程
                    TutorSessionRoomActivity.startSessionAcitivity(activity, enterData.getClassInfo().getSessionSn(), enterData.getClassInfo().isCustomerDemo(),
                            TutorSetting.getInstance(activity).getLang(),enterData.getClassInfo().getClassType());
                }else{
                    Log.d(TAG,"useOldTM Login");
                    mobileApi.tutorMeetInit(this);
                }
            } else {
                canNotEnter(code);
            }
        // 41: tutor meet init
        } else if (taskId == MobileApi.TASK_TUTORMEET_INIT) {
            // A null result ends the chain with 601001. In playback, the material serial is
            // replaced by the material URL from the video detail, the playback activity is opened
            // and the busy state is cleared. Otherwise the live login request is sent with the
            // entry and init data.
            tutorMeetInitData = (TutorMeetInitData) data;
            if (tutorMeetInitData == null) {
                activity.showAlertDialog(R.drawable.learning_icon_tips, activity.getString(R.string.alertTitle), String.format(activity.getResources().getString(R.string.code_default), 601001), activity.getString(R.string.iknown));
                activity.dismissProgress();
                isProcess = false;
            } else if (isPlayback) {
                LogUtil.d(TAG, "materialSn: " + materialSn + " videoDetailData.materialUrl: " + videoDetailData.materialUrl);
                materialSn = videoDetailData.materialUrl;
                startSessionRoomRrecorded(videoDetailData.serverIP, sessionSn, classStartTime, videoDetailData.compStatus, videoDetailData.videoName, videoDetailData.origServerIP, videoDetailData.proxyExternalServerIP, videoDetailData.internalServerIP, videoDetailData.origInternalServerIP);
                activity.dismissProgress();
                isProcess = false;
            } else {
                mobileApi.tutorMeetLogin(this, enterData, tutorMeetInitData);
            }
        // 12: tutor meet login
        } else if (taskId == MobileApi.TASK_TUTORMEET_LOGIN) {
            // Progress is dismissed first, so every outcome below, alert or launch, runs without
            // the spinner.
            activity.dismissProgress();
            TutorMeetLoginData tutorMeetLoginData = (TutorMeetLoginData) data;
            if (tutorMeetLoginData == null) {
                activity.showAlertDialog(R.drawable.learning_icon_tips, activity.getString(R.string.alertTitle), String.format(activity.getResources().getString(R.string.code_default), 601002), activity.getString(R.string.iknown));
            } else if (TextUtils.isEmpty(tutorMeetLoginData.sessionSn) && tutorMeetLoginData.status.length() > 0) {
                // An empty session serial with a non-empty status means the login was refused; the
                // failure is logged and the status text is appended to the alert.
                sentFailedResponseMessageLogs(tutorMeetLoginData);
                activity.showAlertDialog(R.drawable.learning_icon_tips, activity.getString(R.string.alertTitle), activity.getString(R.string.code_100002) + "\nError:" + tutorMeetLoginData.status, activity.getString(R.string.iknown), null);
            } else if (TextUtils.isEmpty(tutorMeetLoginData.server) || TextUtils.isEmpty(tutorMeetLoginData.ename)) {
                // Without a server address or ename no connection can be built, so the failure is
                // logged and error 601003 is shown.
                sentFailedResponseMessageLogs(tutorMeetLoginData);
                activity.showAlertDialog(R.drawable.learning_icon_tips, activity.getString(R.string.alertTitle), String.format(activity.getResources().getString(R.string.code_default), 601003), activity.getString(R.string.iknown), null);
            } else {
                sentSuccessResponseMessageLogs(tutorMeetLoginData);
                // A null result (no closeType) or one without a session room id falls through to
                // the generic 100002 alert.
                ConnectionParams params = creatConnectionParams(tutorMeetLoginData);
                if (params != null && !TextUtils.isEmpty(params.sessionRoomId)) {
                    addMessageLogs(params);
                    // The audio sample rate comes from the init data, not the login reply, so it
                    // is set after the builder returns.
                    params.audioSampleRate = tutorMeetInitData.getAUDIO_SAMPLE_RATE();
                    MLSFAgent.getInstance().enterSessionRoom(false,sessionSn);
                    TutorSessionRoomActivity.startSessionActivity(activity,params, enterData.getClassInfo().getConsultantName(), enterData.getClassInfo().isCustomerDemo(),
                            tutorMeetInitData.getTUTOR_CONSOLE_APP_HOST(),
                            TutorConnectionUtils.getMobapiHost(activity),
                            tutorMeetInitData.getLOG_HOST(),
                            enterData.getClassInfo().isCustomerDemo()?"":tutorMeetInitData.getMATERIAL_HOST(),
                            params.serverUrl,
                            TutorSetting.getInstance(activity).getLang());
                    // Demo customers report attendance with an empty serial and also get an empty
                    // material host above.
                    if(enterData.getClassInfo().isCustomerDemo()){
                        customerAttend("");
                    }else{
                        customerAttend(enterData.getClassInfo().getSessionSn());
                    }
                } else {
                    activity.showAlertDialog(R.drawable.learning_icon_tips,
                            activity.getString(R.string.alertTitle), activity.getString(R.string.code_100002), activity.getString(R.string.iknown));
                }
            }
        // 42: customer attend
        } else if (taskId == MobileApi.TASK_CUSTOMER_ATTEND) {
            SDKLog.d(TAG, "TASK_CUSTOMER_ATTEND Success:" + data);
        }
    }

    /**
     * Chooses the alert for a refused or failed entry, checking MGM first, then demo, then the
     * status code; every case dismisses progress and clears the busy state. For a demo, client
     * status 5 gets the no-demo message, and any other status gets the likeUs title with A00Msg02.
     */
    public void canNotEnter(StatusCode code) {
        if (fromMGM) {
            activity.showAlertDialog(R.drawable.learning_icon_tips, activity.getString(R.string.alertTitle), activity.getString(R.string.invite_friend_enter), activity.getString(R.string.iknown));
            activity.dismissProgress();
            isProcess = false;
        } else if (isDemo) {
            String title;
            String desc;
            if (UserDataUtils.Companion.getClientStatus() == 5) {
                title = activity.getString(R.string.alertTitle);
                desc = activity.getString(R.string.no_demo_tip);
            } else {
                title = activity.getString(R.string.likeUs);
                desc = activity.getString(R.string.A00Msg02);
            }
            activity.showAlertDialog(R.drawable.learning_icon_tips, title, desc, activity.getString(R.string.iknown));
            activity.dismissProgress();
            isProcess = false;
        } else {
            // ERROR_CODE_100201 shows the not-started or the closed message, depending on the flag
            // from the entry call; any other code goes to the activity's general error handling.
            if (code.code == ErrorHandle.ERROR_CODE_100201) {
                if (isSesionNotStart) {
                    activity.showAlertDialog(R.drawable.learning_icon_tips, activity.getString(R.string.alertTitle), activity.getString(R.string.sessionCanNotEnterMessage), activity.getString(R.string.iknown));
                } else {
                    activity.showAlertDialog(R.drawable.learning_icon_tips, activity.getString(R.string.alertTitle), activity.getString(R.string.sessionClosedMessage), activity.getString(R.string.iknown));
                }
            } else {
                activity.doErrorHandle(code);
            }
            activity.dismissProgress();
            isProcess = false;
        }
    }

    /**
     * A failed attendance report is only logged. Every other failed task is handled as a refused
     * entry, which also ends a pending playback request.
     */
    @Override
    public void onTaskFailed(int taskId, StatusCode code) {
        // 42: customer attend
        if (taskId == MobileApi.TASK_CUSTOMER_ATTEND) {
            Log.d(TAG, "TASK_CUSTOMER_ATTEND failed: code" + code.code);
            Log.d(TAG, "msg:" + code.msg);
        } else {
            canNotEnter(code);
        }
    }

    /**
     * Live entry by invitee and lobby, with no session or material serial.
     */
    public void enterLearnRoom(String inviteeSn, boolean isSesionNotStart, String lobbySn, String beginTime) {
        enterSessionRoom("", "", inviteeSn, isSesionNotStart, lobbySn, beginTime);
    }

    /**
     * Marks the entry as MGM before entering with an invitee, so a refusal shows the invite
     * message.
     */
    public void enterLearnRoomWithMGM(String inviteeSn, boolean isSesionNotStart) {
        fromMGM = true;
        enterSessionRoom("", "", inviteeSn, isSesionNotStart, "", "");
    }


    /**
     * Demo entry with no serials; isDemo changes both the failure alert and the flow chosen after
     * entry.
     */
    public void enterDemo() {
        isDemo = true;
        enterSessionRoom("", "", null, false, "", "");
    }

    public void enterSessionRoom(String sessionSn, String materialSn, String lobbySn, String beginTime) {
        enterSessionRoom(sessionSn, materialSn, null, false, lobbySn, beginTime);
    }

    /**
     * Starts every live entry with the enter-session-room task and stores the not-started flag and
     * the material serial for canNotEnter and creatConnectionParams. isProcess is cleared here,
     * not set, so this path does not block the playback entry points.
     */
    public void enterSessionRoom(String sessionSn, String materialSn, String inviteeSn, boolean isSesionNotStart, String lobbySn, String beginTime) {
        this.isSesionNotStart = isSesionNotStart;
        this.materialSn = materialSn;
        mobileApi.startEnterTask(this, sessionSn, inviteeSn, lobbySn, beginTime);
        activity.showProgress();
        isProcess = false;
    }

    /**
     * Builds student ConnectionParams from the login reply, plus the client serial and class type
     * from enterData, and returns null when closeType is null. A parse failure is caught and
     * printed and the partly filled object is still returned, so the caller checks sessionRoomId
     * before using it.
     */
    private ConnectionParams creatConnectionParams(TutorMeetLoginData tutorMeetLoginData) {
        ConnectionParams params = null;
        if (tutorMeetLoginData.closeType != null) {
            params = new ConnectionParams();
            try {
                params.setAsStudent();
                params.clockStartMin = 30;
                // An empty closeType leaves params.closeType unchanged.
                if (tutorMeetLoginData.closeType != null && tutorMeetLoginData.closeType.length() > 0) {
                    params.closeType = Integer.parseInt(tutorMeetLoginData.closeType);
                }
                params.cname = tutorMeetLoginData.ename;
                params.commProcMode = 1;//0=上下行不同的流量模式(T1),1=上下行相同的流量模式(T3)
                params.compStatus = tutorMeetLoginData.compStatus;
                params.firstName = tutorMeetLoginData.firstName;
                params.liveDelay = false;
                // Only the literal N turns the lobby session off; any other value turns it on.
                if (tutorMeetLoginData.lobbySession.equals("N")) {
                    params.lobbySession = false;
                } else {
                    params.lobbySession = true;
                }
                params.rating = tutorMeetLoginData.rating;
                params.recordStatus = tutorMeetLoginData.recordStatus;
                params.role = tutorMeetLoginData.getRole();
                params.roomType = Integer.parseInt(tutorMeetLoginData.roomType);
                params.sessionRoomId = tutorMeetLoginData.sessionRoomId;
                params.sessionSn = tutorMeetLoginData.sessionSn;
                // The user name joins ename and client serial with a tilde, e.g. ename E and
                // client 1024 give E~1024.
                params.userName = tutorMeetLoginData.ename + "~" + enterData.getClassInfo().getClientSn();
                params.userSn = enterData.getClassInfo().getClientSn();
                // The class type must be numeric here; for a cloud course it is 8, set in
                // startTutorMeetInit.
                params.userType = Integer.parseInt(enterData.getClassInfo().getClassType());
                params.serverUrl = tutorMeetLoginData.server;
                params.materialSn = materialSn;
                // The bandwidths, relay and server fields below are copied only when present;
                // otherwise the ConnectionParams values stay as they were.
                if (tutorMeetLoginData.clientToServerBandwidth != null)
                    params.clientToServerBandwidth = Integer.parseInt(tutorMeetLoginData.clientToServerBandwidth);
                if (tutorMeetLoginData.serverToClientBandwidth != null)
                    params.serverToClientBandwidth = Integer.parseInt(tutorMeetLoginData.serverToClientBandwidth);
                if (tutorMeetLoginData.relay != null) {
                    params.relay = tutorMeetLoginData.relay;
                }

                if (tutorMeetLoginData.internalServer != null) {
                    params.internalServer = tutorMeetLoginData.internalServer;
                }
                if (tutorMeetLoginData.proxyServer != null) {
                    params.proxyServer = tutorMeetLoginData.proxyServer;
                }
                if (tutorMeetLoginData.randStr != null) {
                    params.randStr = tutorMeetLoginData.randStr;
                }
                params.webHostName = tutorMeetInitData.WEB_AUTH_HOST;
                if (tutorMeetLoginData.vpn != null) {
                    params.vpn = tutorMeetLoginData.vpn;
                }
                if (tutorMeetLoginData.proxyServerLocation != null) {
                    params.proxyServerLocation = tutorMeetLoginData.proxyServerLocation;
                }
                if (tutorMeetLoginData.location != null) {
                    params.location = tutorMeetLoginData.location;
                }
                params.compStatusLogo = tutorMeetLoginData.compStatusLogo;
                params.classType = enterData.getClassInfo().getClassType();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return params;
    }

    /**
     * Playback user type is 0. viewVideoData comes from task 30, so for free videos (which skip
     * task 30) it is null, and they go without a user serial and file name.
     */
    private ConnectionParams createPlaybackConnectionParams(String serverIP, String sessionSn, String compStatus, String videoName, String origServerIP, String proxyServer, String internalServer, String origInternalServerIP) {
        // Fills the playback connection from the video detail values passed in, the room id parsed
        // from the video name and the material serial, which the init callback set to the material
        // URL. The object is returned even if a step throws.
        ConnectionParams connectionParams = new ConnectionParams();
        try {
            connectionParams.clockStartMin = 30;
            connectionParams.serverUrl = serverIP;
            connectionParams.sessionSn = sessionSn;
            connectionParams.sessionRoomId = getSessionRoomId(videoName);
            connectionParams.userType = 0;
            connectionParams.compStatus = compStatus;
            connectionParams.userSn = viewVideoData == null ? null : viewVideoData.getUserSN();
            connectionParams.materialSn = materialSn;
            connectionParams.fileName = viewVideoData == null ? null : viewVideoData.getFileName();
            connectionParams.origServerIP = origServerIP;
            connectionParams.proxyServer = proxyServer;
            connectionParams.internalServer = internalServer;
            connectionParams.origInternalServerIP = origInternalServerIP;
            connectionParams.webHostName = tutorMeetInitData.WEB_AUTH_HOST;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return connectionParams;
    }

    /**
     * The room id is the third underscore-separated part of the video name, e.g. a_b_7788_c gives
     * 7788. A name with no underscore gives null, and a name with an underscore must have at least
     * three parts.
     */
    private String getSessionRoomId(String videoName) {
        String room = null;
        if (videoName.contains("_")) {
            String[] splitVideoName = videoName.split("_");
            room = splitVideoName[2];
        }
        SDKLog.d("getSessionRoomId", "room" + room);
        return room;
    }


    /**
     * Logs a successful login under enterClass with the client and session serial from enterData,
     * brand 1, the login API name, and the server and ename from the reply.
     */
    private void sentSuccessResponseMessageLogs(TutorMeetLoginData tutorMeetLoginData) {
        LogMessageUtil logMessageUtil = new LogMessageUtil(activity.getApplicationContext());
        logMessageUtil.putParams("clientSn", enterData.getClassInfo().getClientSn());
        logMessageUtil.putParams("sessionSn", enterData.getClassInfo().getSessionSn());
        logMessageUtil.putParams("brandId", 1);
        logMessageUtil.putParams("apiName", "login.do");
        logMessageUtil.putParams(SUCCESS, true);
        Map<String, String> valueResponse = new WeakHashMap<>();
        valueResponse.put(SERVER, tutorMeetLoginData.server);
        valueResponse.put(E_NAME, tutorMeetLoginData.ename);
        logMessageUtil.putParams(RESPONSE, valueResponse);
        logMessageUtil.sendLog(this, "enterClass");
    }

    /**
     * Sends the same enterClass log as the success helper, but with success set to false and the
     * reply's status and description as the response.
     */
    private void sentFailedResponseMessageLogs(TutorMeetLoginData tutorMeetLoginData) {
        LogMessageUtil logMessageUtil = new LogMessageUtil(activity.getApplicationContext());
        logMessageUtil.putParams("clientSn", enterData.getClassInfo().getClientSn());
        logMessageUtil.putParams("sessionSn", enterData.getClassInfo().getSessionSn());
        logMessageUtil.putParams("brandId", 1);
        logMessageUtil.putParams("apiName", "login.do");
        logMessageUtil.putParams(SUCCESS, false);
        Map<String, String> valueResponse = new WeakHashMap<>();
        valueResponse.put(STATUS, tutorMeetLoginData.status);
        valueResponse.put(DESCRIPTION, tutorMeetLoginData.description);
        logMessageUtil.putParams(RESPONSE, valueResponse);
        logMessageUtil.sendLog(this, "enterClass");
    }

    /**
     * Logs the full ConnectionParams, which Gson turns into a JSON object under the android key,
     * sent as classinfo.
     */
    private void addMessageLogs(ConnectionParams params) {
        LogMessageUtil logMessageUtil = new LogMessageUtil(activity.getApplicationContext());
        logMessageUtil.putParams("clientSn", enterData.getClassInfo().getClientSn());
        logMessageUtil.putParams("sessionSn", enterData.getClassInfo().getSessionSn());
        logMessageUtil.putParams("brandId", 1);
        Gson gson = new Gson();
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("android", gson.toJsonTree(params));
        logMessageUtil.putParams(CLASS_INFO, jsonObject);
        logMessageUtil.sendLog(this, "enterClass");
    }
}
