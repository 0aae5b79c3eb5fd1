/*
 * Adds app-specific behaviour to the base session room screen. Static launchers build intents for
 * live, demo and playback sessions and hand them to the inherited startSessionActivity. Usage
 * tracking is started in onStart and stopped in onStop, and is also stopped when a crash is
 * handled. For logged-out users, playback stops at a preview limit and a dialog offers
 * registration or login. Several base-class callbacks are overridden only to send a tagged log
 * entry before delegating to super.
 */
package com.selmelia.renronex_android.sessionroom;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.mobtrack.MobTrackApi;
import com.selmelia.business.module.login.UserDataUtils;
import com.selmelia.sessionroommodule.ConnectionParams;
import com.selmelia.sessionroommodule.TutorMeetConstants;
import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.base.AppSetting;
import com.selmelia.renronex_android.utils.RenroNexUtils;
import com.renronex.utils.SDKLog;
import com.renronex.utils.SharedPreferenceUtil.SettingUtils;
import com.renronex.utils.logutils.LogMessageUtil;
import com.obleno.common.TutorSetting;

public class TutorSessionRoomActivity extends SessionRoomActivity {
    /**
     * The number of headset types that must report "not connected" before the missing-headset
     * prompt is shown; compared for equality with detectHeadsetNumber.
     */
    private static final int CHECK_HEADSET_TOTAL_TYPES = 2;

    /**
     * Static, so it outlives this activity; the login button sets it to true before finishing, and
     * nothing in this class resets it.
     */
    public static boolean needLogin = false;

    /**
     * Counts headset reports with state false; it starts at zero for each activity instance and is
     * never reset.
     */
    private int detectHeadsetNumber;

    AlertDialog dialog;

    private GuideTutorSessionRoomDialog guideTutorSessionRoomDialog;

    private ProgressDialog progress = null;

    String TAG = TutorSessionRoomActivity.class.getSimpleName();

    /**
     * Preview limit in seconds for logged-out playback; 900 seconds is 15 minutes.
     */
    private int seeSec = 900;

    @Override
    protected void onStart() {
        super.onStart();
        //起始紀錄上課時間
        MobTrackApi.getInstance(this).sessionStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        //結束紀錄上課時間
        MobTrackApi.getInstance(this).sessionStop(this);
    }

    //一般上課 & 體驗上課
    public static void startSessionAcitivity(Context context) {
        // No extras are added, so every session setting comes from whatever the base class reads
        // by default.
        Intent intent = new Intent(context, TutorSessionRoomActivity.class);
        startSessionActivity(context, intent);
    }

    //一般上課 & 體驗上課
    public static void startSessionAcitivity(Context context,String sessionSn,boolean isDemo,String lang,String classType) {
        Intent intent = new Intent(context, TutorSessionRoomActivity.class);
        intent.putExtra("sessionSn",sessionSn);
        // isPlayBack is set to false so the session is treated as live, while isDemo tells a demo
        // session apart from a regular one.
        intent.putExtra("isPlayBack", false);
        intent.putExtra("isDemo",isDemo);
        intent.putExtra("lang",lang);
        intent.putExtra("classType",classType);
        startSessionActivity(context, intent);
    }

    //帶連線參數上課
    public static void startSessionActivity(Context context, ConnectionParams connectionParams, String consultantNameText,
                                             boolean isDemo, String consoleHost, String mobapiHost,
                                             String logHost, String materialHost, String playbackWebHost, String lang) {
        // Hosts travel under the KEY_* extras; unlike playback, there is no classStartTime extra.
        Intent intent = new Intent(context, TutorSessionRoomActivity.class);
        intent.putExtra("connectionParams", connectionParams);
        intent.putExtra("isPlayBack", false);
        intent.putExtra("consultantNameText", consultantNameText);
        intent.putExtra("isDemo", isDemo);
        intent.putExtra("lang", lang);
        intent.putExtra("KEY_CONSOLE_HOST", consoleHost);
        intent.putExtra("KEY_MOBAPI_HOST", mobapiHost);
        intent.putExtra("KEY_LOG_HOST", logHost);
        intent.putExtra("KEY_MATERIAL_HOST", materialHost);
        intent.putExtra("KEY_PLAYBACK_WEB_HOST", playbackWebHost);
        startSessionActivity(context, intent);
    }

    //回播上課
    public static void startPlayBackActivity(Context context, ConnectionParams connectionParams,
                                             String classStartTime, String consultantNameText,
                                             String consoleHost, String mobapiHost,
                                             String logHost, String materialHost, String playbackWebHost, String lang) {
        Intent intent = new Intent(context, TutorSessionRoomActivity.class);
        intent.putExtra("connectionParams", connectionParams);
        intent.putExtra("classStartTime", classStartTime);
        // Playback sets isPlayBack to true and sends no isDemo extra, so showInfoDialogIfFirstTime
        // and onHeadsetStateChanged skip their work.
        intent.putExtra("isPlayBack", true);
        intent.putExtra("consultantNameText", consultantNameText);
        intent.putExtra("lang", lang);
        intent.putExtra("KEY_CONSOLE_HOST", consoleHost);
        intent.putExtra("KEY_MOBAPI_HOST", mobapiHost);
        intent.putExtra("KEY_LOG_HOST", logHost);
        intent.putExtra("KEY_MATERIAL_HOST", materialHost);
        intent.putExtra("KEY_PLAYBACK_WEB_HOST", playbackWebHost);
        startSessionActivity(context, intent);
    }

    @Override
    public void finish() {
        super.finish();
        // Sent after every finish, including the ones triggered by the preview dialog buttons, so
        // receivers of UPDATE_SESSION_INFO can refresh.
        Intent intent = new Intent("UPDATE_SESSION_INFO");
        sendBroadcast(intent);
    }

    @Override
    public void updateTimer(int sec) {
        super.updateTimer(sec);
        if (!UserDataUtils.Companion.isLogin() && isPlayBack()) {
            // Position in the recording is the user's seek offset plus elapsed seconds; e.g. seek
            // 880 plus sec 30 gives 910, which is above 900 and triggers the dialog.
            int playSec = getUserSeek() + sec;
            if (playSec > seeSec) {
                // Posted through the inherited handler so the dialog and the pause toggle run on
                // that handler's thread, not on the caller's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        freeSessionConfirmDialog();
                        recordedPauseOrPLay();
                    }
                });
            }
        }
    }

    public void freeSessionConfirmDialog() {
        // A new dialog is built only when none is showing; a dismissed one is replaced rather than
        // reused.
        if (null == dialog || !dialog.isShowing()) {
            View mView = LayoutInflater.from(TutorSessionRoomActivity.this).inflate(R.layout.dialog_freesession_asklogin, null);

            dialog = new AlertDialog.Builder(TutorSessionRoomActivity.this).create();
            dialog.setView(mView);
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();

            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogWindow.setGravity(Gravity.CENTER);
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;

            Button registerButton = (Button) mView.findViewById(R.id.registerButton);
            RenroNexUtils.setMaterialRippleLayout(registerButton);
            registerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens registration and closes the session.
                    RenroNexUtils.registerIntent(TutorSessionRoomActivity.this);
                    TutorSessionRoomActivity.this.finish();
                }
            });

            Button loginButton = (Button) mView.findViewById(R.id.loginButton);
            RenroNexUtils.setMaterialRippleLayout(loginButton);
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaves the login request in the static flag for other screens to read, then
                    // closes the session.
                    needLogin = true;
                    TutorSessionRoomActivity.this.finish();
                }
            });

            Button closeButton = (Button) mView.findViewById(R.id.closeButton);
            RenroNexUtils.setMaterialRippleLayout(closeButton);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    TutorSessionRoomActivity.this.finish();
                }
            });

            // The dialog is shown only while isActivityRunning() reports true.
            if (isActivityRunning()) {
                dialog.show();
            }
        }
    }

    @Override
    public void showProgress(DialogInterface.OnCancelListener listener) {
        if (isActivityRunning()) {
            // One ProgressDialog is created lazily and reused; a second call while it is showing
            // does nothing.
            if (null == progress || !progress.isShowing()) {
                if (progress == null) {
                    progress = new ProgressDialog(this, R.style.ProgressDialogTheme);
                }

                // Back-cancel is allowed only when a cancel listener is given, and touches outside
                // never cancel it.
                if (listener != null) {
                    progress.setCancelable(true);
                    progress.setOnCancelListener(listener);

                } else {
                    progress.setCancelable(false);
                }

                progress.show();

                progress.setCanceledOnTouchOutside(false);
                // Called after show(), so the custom loading layout replaces the content the
                // dialog builds when it is first shown.
                progress.setContentView(R.layout.progressdialog_loading);
            }
        }
    }

    @Override
    public void dismissProgress() {
        if (null != progress && progress.isShowing()) {
            progress.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Catch global fatal exception
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                try {
                    handleUncaughtException(thread, ex);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    System.exit(1);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume; the stored flag makes the guide appear only once.
        showInfoDialogIfFirstTime();
    }

    private void showInfoDialogIfFirstTime() {
        // Skipped in playback. The flag is cleared and saved right after showing, so later resumes
        // and launches skip the guide.
        if (!isPlayBack() && AppSetting.getInstance(TutorSessionRoomActivity.this).isFirstTimeUseSessionRoom()) {
            showInfo();
            AppSetting.getInstance(TutorSessionRoomActivity.this).setFirstTimeUseSessionRoom(false);
            AppSetting.getInstance(TutorSessionRoomActivity.this).saveData();
        }
    }

    @Override
    public void showInfo() {
        // The dialog is built once and reused. hideDict runs only when SettingUtils.isCNJian
        // returns false, so those two views stay visible only in that case.
        if (guideTutorSessionRoomDialog == null) {
            guideTutorSessionRoomDialog = new GuideTutorSessionRoomDialog(TutorSessionRoomActivity.this);
            if(!SettingUtils.isCNJian(this)){
                guideTutorSessionRoomDialog.hideDict();
            }
        }
        if (isActivityRunning() && !guideTutorSessionRoomDialog.isShowing())
            guideTutorSessionRoomDialog.show();
    }

    @Override
    public void onHeadsetStateChanged(boolean state, final String type) {
        if(isPlayBack()) {
            return;
        }

        if (connection.connectionParams.lobbySession) {
            return ;
        }

        // Check if device was connected headset on this session?
        if (SessionRoomSetting.getInstance(TutorSessionRoomActivity.this).getConnectedSessionSn().equals(connection.connectionParams.sessionSn)) {
            SDKLog.i(TAG, "1.Device was connected headset on this session.\n2.This session already show prompt." +
                    "\nSo don't show prompt again. " + type); // Don't show MIC dialog again.
        } else { // If not yet connect headset
            if (state) {
                SDKLog.i(TAG, "Already Connect Headset: " + type);

                if (!SessionRoomSetting.getInstance(TutorSessionRoomActivity.this).getConnectedSessionSn().equals(connection.connectionParams.sessionSn)) {
                    SessionRoomSetting.getInstance(TutorSessionRoomActivity.this).setConnectedSessionSn(connection.connectionParams.sessionSn);
                    SessionRoomSetting.getInstance(TutorSessionRoomActivity.this).save();
                }

            } else {
                SDKLog.i(TAG, "Not yet check all headset type. \nConnect status:" + state + ", type: " + type);
                detectHeadsetNumber = detectHeadsetNumber + 1;
            }

            if (CHECK_HEADSET_TOTAL_TYPES == detectHeadsetNumber) { // If already confirm all headset types.
                SDKLog.i(TAG, "Already confirm all headset type.");

                // Guards against saving again when a true report already stored this serial.
                if (!SessionRoomSetting.getInstance(TutorSessionRoomActivity.this).getConnectedSessionSn().equals(connection.connectionParams.sessionSn)) {
                    SessionRoomSetting.getInstance(TutorSessionRoomActivity.this).setConnectedSessionSn(connection.connectionParams.sessionSn);
                    SessionRoomSetting.getInstance(TutorSessionRoomActivity.this).save();

                    // Prompts only when the report that completed the count was itself a
                    // disconnect.
                    if (!state) { // If not yet connect headset, prompt dialog.
                        showAlertDialog(R.drawable.learning_icon_tips, getString(R.string.reminder), getString(R.string.exception_mic_prompt), getString(R.string.iknown));
                    }
                }
            }
        }
    }

    /**
     * Logs the exception text, sends it as crashInfo, and stops usage tracking, because onStop
     * will not run before the process exits.
     */
    private void handleUncaughtException(Thread thread, Throwable e) throws Exception {
        String log = e.toString();
        SDKLog.i(TAG, log);

        sendLogForCrash(log);
        MobTrackApi.getInstance(this).sessionStop(this); // 严重错误 , 结束紀錄上課时间
    }

    /**
     * Values sent under consultantEnter: 1 when a cohost or coordinator joins, 0 when one leaves.
     */
    private final int CONSULTANT_OUT = 0;
    private final int CONSULTANT_IN = 1;

    @Override
    public void onUserIn(String id, String role, boolean isPublished) {
        // Only cohost and coordinator roles are logged; the base class handles every role after
        // that.
        if (role.equals(TutorMeetConstants.ROLE_COHOST) || role.equals(TutorMeetConstants.ROLE_COORDINATOR))
            sendLogConsultantEnter(CONSULTANT_IN);
        super.onUserIn(id, role, isPublished);
    }

    @Override
    public void onUserOut(String id, String role) {
        if (role.equals(TutorMeetConstants.ROLE_COHOST) || role.equals(TutorMeetConstants.ROLE_COORDINATOR))
            sendLogConsultantEnter(CONSULTANT_OUT);
        super.onUserOut(id, role);
    }

    @Override
    public void pageNumberChange(int currentPage) {
        sendLogForPageNumberChange(currentPage);
        super.pageNumberChange(currentPage);
    }

    @Override
    public void updateTotalPageNumber(int totalPage) {
        sendLogForTotalPages(totalPage);
        super.updateTotalPageNumber(totalPage);
    }

    private final int CONSULTANT_VIDEO_ON = 1;
    private final int CONSULTANT_VIDEO_OFF = 0;

    @Override
    public void videoOnOff(boolean on) {
        sendLogForVideoOnOff(on);
        super.videoOnOff(on);
    }

    @Override
    public void isLoadingFinish(boolean value) {
        sendLogForCreateStreamer(value);
        super.isLoadingFinish(value);
    }

    @Override
    public void errorCode(int code) {
        // Code 2 is not logged once isFinish is set; every other code, and code 2 before
        // finishing, is logged.
        if (!isFinish || 2 != code) {
            sendLogForError(code);
        }
        super.errorCode(code);
    }

    private void sendLogConsultantEnter(int isEnterID) {
        sendLog("consultantEnter", isEnterID);
    }

    private void sendLogForPageNumberChange(int targetIndex) {
        sendLog("targetIndex", targetIndex);
    }

    private void sendLogForTotalPages(int totalPages) {
        sendLog("totalPages", totalPages);
    }

    private void sendLogForVideoOnOff(boolean onOff) {
        // Booleans are logged as 1 for on and 0 for off.
        sendLog("videoStatus", onOff ? CONSULTANT_VIDEO_ON : CONSULTANT_VIDEO_OFF);
    }

    private void sendLogForError(int error) {
        // The error code is sent as a string, unlike the integer values in the other log entries.
        sendLog("errorInfo", String.valueOf(error));
    }

    private void sendLogForCreateStreamer(boolean isCreated) {
        sendLog("createStreamer", isCreated);
    }

    private void sendLogForCrash(String content) {
        sendLog("crashInfo", content);
    }

    /**
     * Each entry carries the client serial, session serial and brand id plus one key and value,
     * and is sent under the enterClass tag. Playback reads the serials from the inherited
     * connectionParams field. A live session reads them from the connection when one exists;
     * otherwise both serials stay empty strings. A new LogMessageUtil is built for each call, so
     * no parameters carry over between entries.
     */
    private void sendLog(String key, Object value) {
        String userSn = "", sessionSn = "";

        if (isPlayBack) {
            userSn = connectionParams.userSn;
            sessionSn = connectionParams.sessionSn;

        } else if (connection != null && connection.connectionParams != null) {
            userSn = connection.connectionParams.userSn;
            sessionSn = connection.connectionParams.sessionSn;
        }

        LogMessageUtil logMessageUtil = new LogMessageUtil(this);
        logMessageUtil.putParams("clientSn", userSn);
        logMessageUtil.putParams("sessionSn", sessionSn);
        logMessageUtil.putParams("brandId", TutorSetting.getInstance(this).getBrandId());

        logMessageUtil.putParams(key, value);

        logMessageUtil.sendLog(this, "enterClass");
    }
}
