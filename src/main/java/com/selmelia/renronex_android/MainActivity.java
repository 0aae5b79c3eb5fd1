/*
 * MainActivity hosts the home screen: a toolbar with a calendar header, a bottom TabFragment, and
 * a content container whose fragment onTabSelected swaps for each tab. onCreate binds the views
 * and, for a logged-in user, requests the app and activity configs and sets up push; onResume
 * checks connectivity, refreshes contract data through track() and registers a broadcast receiver
 * that onPause removes. Server calls that pass this activity as TaskListener all report to
 * onTaskSuccess, which branches on the task id. The flags isGetNextSession and
 * isCancelNextSession, set before a request, decide whether a time result opens the session-now
 * dialog or a lookup of the next hour's plan, while timeData and sessionInfoData carry data from a
 * request to the dialog or room entry it later triggers.
 */
package com.selmelia.renronex_android;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.safframework.aop.annotation.Async;
import com.selmelia.business.databean.startup.EffectiveContractData;
import com.selmelia.business.module.base.IModelCallBack;
import com.selmelia.business.module.login.UserDataUtils;
import com.selmelia.business.module.startup.EffectiveContractUtils;
import com.selmelia.getuilibrary.PushConfigSetting;
import com.selmelia.getuilibrary.PushManager;
import com.selmelia.getuilibrary.data.PushConsts;
import com.selmelia.getuilibrary.ipush.IRegisterTokenResponseListener;
import com.selmelia.sessionroomlibrary.base.LogUtil;
import com.selmelia.renronex_android.base.AppSetting;
import com.selmelia.renronex_android.base.BaseAppCompatActivity;
import com.selmelia.renronex_android.base.TabFragment;
import com.selmelia.renronex_android.cloudcourse.CloudCourseFragment;
import com.selmelia.renronex_android.dialogbox.DialogBoxFragment;
import com.selmelia.renronex_android.feedback.FeedbackFragment;
import com.selmelia.renronex_android.feedback.LegacyTreeCodeUtils;
import com.selmelia.renronex_android.feedback.ReadFeedbackFragment;
import com.selmelia.renronex_android.freesession.FreeSessionFragment;
import com.selmelia.renronex_android.learnroom.LearnRoomFragment;
import com.selmelia.renronex_android.manager.BuglyManager;
import com.selmelia.renronex_android.manager.UpgradeAppManager;
import com.selmelia.renronex_android.manager.ZhugeSocialManager;
import com.selmelia.renronex_android.personal_center.PersonalCenterFragment;
import com.selmelia.renronex_android.reservation.ContractInfoSingleton;
import com.selmelia.renronex_android.reservation.InviteFriendFragment;
import com.selmelia.renronex_android.reservation.ReservationFragment;
import com.selmelia.renronex_android.reservation.TGFullCalendarFragment;
import com.selmelia.renronex_android.reservation.control.ReservationControl;
import com.selmelia.renronex_android.schedule.ScheduleFragment;
import com.selmelia.renronex_android.sessioninfo.MaterialPreviewFragment;
import com.selmelia.renronex_android.sessioninfo.SessionInfoFragment;
import com.selmelia.renronex_android.sessionroom.TutorSessionRoomActivity;
import com.selmelia.renronex_android.setting.EnvTestDialogFragment;
import com.selmelia.renronex_android.setting.SettingFragment;
import com.selmelia.renronex_android.utils.CalendarUtils;
import com.selmelia.renronex_android.utils.RenroNexUtils;
import com.selmelia.renronex_android.vocabularybank.VocabularyBankFragment;
import com.selmelia.renronex_android.web.WebFragment;
import com.selmelia.renronex_android.web.WebViewActivity;
import com.selmelia.renronex_android.web.WebViewData;
import com.renronex.utils.SDKLog;
import com.renronex.utils.SharedPreferenceUtil.SettingUtils;
import com.obleno.MobileApi;
import com.obleno.common.TutorSetting;
import com.obleno.common.data.ActiveData;
import com.obleno.common.data.CheckCustomerTestData;
import com.obleno.common.data.ClassResultData;
import com.obleno.common.data.GetNewFeatureData;
import com.obleno.common.data.GreenDayAppConfigData;
import com.obleno.common.data.InviteeSessionInfoData;
import com.obleno.common.data.SessionHistoryData;
import com.obleno.common.data.SessionInfoData;
import com.obleno.common.data.TimeData;
import com.obleno.common.data.VideoInfoData;
import com.tutortool.base.StatusCode;
import com.tutortool.connect.TaskListener;
import com.ralbevo.androidcore.apisdk.http.Entry;
import com.ralbevo.baseframeworklibrary.common.TraceLog;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Root Activity. Main fragment is TabFragment 和Toolbar(showToolbar) 和
 * ContentFragment(updateContentFragment) 包含应用所有的主页面 TabFragment 是底部icon,
 * ContentFragment 主内容页
 */
public class MainActivity extends BaseAppCompatActivity
        implements TabFragment.OnTabSelectedListener, View.OnClickListener, TaskListener {
    final String TAG = "MainActivity";

    public static final int BROADCAST_PREVIEW = 0;

    /**
     * onResume compares this with the stored "IS_ACROSS_YEARS" setting, read with default "0", so
     * only a stored "1" can lead to the new-feature request.
     */
    private static final String IS_ACROSS_YEARS = "1";
    /**
     * onTaskSuccess scans the new-feature list for this key, and the first entry that has it opens
     * AcrossYearsFragment.
     */
    private static final int FEATURE_KEY = 2;

    /**
     * calendarPartShow, calendarPartHide and allHearderHide give it a height of 70, 50 and 0 dp,
     * so its height tracks which tab is open.
     */
    private Toolbar toolbar; //the toolbar in the MainActivity.class

    private View separateView; //月份、预约下面的分割线条

    private RelativeLayout relativeToolbar;

    /**
     * showLoadingView hides it with INVISIBLE rather than GONE, so it keeps its place in the
     * layout.
     */
    private RelativeLayout loadingRelative; //整个屏幕的加载效果

    private FrameLayout frameContent; //显示预约、教室、试听教室

    private View tabFragment; //固定下面的 底部tabFragment 所有的View

    private LinearLayout calendarHeaderLayout; //在预约出现，在教师时，就消失

    private TextView dateTextView;

    private ImageView preMonthImageView;  //预约日历

    private ImageView nextMonthImageView;

    private Button todayButton;

    private Button subscribeClassButton;

    private Button enterSessionButton; //即将上课

    private Button sessionNowButton; //马上订课

    private SimpleDraweeView achievementImg; //学生成绩显示

    private MainBroadcastReceiver mainBroadcastReceiver;

    /**
     * Created once in onCreate and reused to enter a session room after a video-record result or
     * from the headset prompt; the demo tab builds its own instance.
     */
    private SessionRoomControl sessionRoomControl;

    /**
     * Written by onTabSelected with a number for each tab: 0 demo, 1 reservation, 2 TOEIC, 3
     * schedule, 4 vocabulary, 5 free session, 6 settings, 7 cloud course, 8 personal center.
     */
    private int currentIndex;

    /**
     * Created on the first call to selectReservation and then reused, so the month state survives
     * tab switches; the month arrows, the today control and quick booking all act on this
     * instance.
     */
    private ReservationFragment reservationFragment;

    /**
     * Kept so that selectSetting can tell whether a settings dialog is already visible before it
     * opens another.
     */
    private SettingFragment settingFragment;

    private MobileApi mobileApi;
    /**
     * Decides how onTaskSuccess treats a TASK_GET_TIME result: false opens the session-now
     * confirmation and true queries the session plan for the next hour. The session-now click sets
     * it to false and the preview path in changeEnterClassStatus sets it to true.
     */
    public boolean isGetNextSession;
    /**
     * onResume skips the new-feature check when the stored brand id equals this value.
     */
    private final String BRAND_ID_JP = "8";
    /**
     * Set when the user cancels a progress dialog during a next-session lookup; the next time
     * result in next-session mode, or the next plan result, is then dropped and the flag cleared.
     * onTaskFailed also clears it.
     */
    private boolean isCancelNextSession = false;

    /**
     * Values of SessionInfoData.getStatus() that changeEnterClassStatus switches on to hide the
     * enter button, label it for preview, or label it for entering the class.
     */
    public static final int CLASS_STATUS_EMPTY = 0;
    public static final int CLASS_STATUS_CAN_PREVIEW = 1;
    public static final int CLASS_STATUS_CAN_INTO = 2;

    /**
     * Server time saved when the session-now dialog opens; showRightNowReserveDone later reads its
     * now value to work out the countdown.
     */
    private TimeData timeData;

    /**
     * Next session picked by changeEnterClassStatus and read later, when the video-record result
     * arrives or the headset prompt is confirmed, to enter that session's room.
     */
    private SessionInfoData sessionInfoData;
    private TutorSetting tutorSetting;

    /**
     * Headset prompt built by showHeadsetPrompt; its enter button dismisses it through this field.
     */
    private AlertDialog dialog;
    /**
     * Toggled by the prompt's no-more-remind button; when it is true at the moment the user enters
     * the room, the headset prompt is switched off in AppSetting.
     */
    private boolean isClosePrompt;
    private long timeDifference;
    /**
     * Holds System.currentTimeMillis() when the session-now dialog opens, then is replaced with
     * the elapsed milliseconds once a booking result arrives; shown at 1,000,000 and answered at
     * 1,004,000 it becomes 4,000.
     */
    private long timeDifferent;
    /**
     * Last new-feature list returned by the server; onTaskSuccess fills it before searching for
     * FEATURE_KEY.
     */
    private List<GetNewFeatureData> getNewFeatureData;
    /**
     * Kept so that showAcrossFragment does not open a second copy while one is visible.
     */
    private AcrossYearsFragment acrossYearsFragment;
    private AppSetting appSetting;

    private CheckCustomerTestData checkCustomerTestData;

    /**
     * Confirm handler for the exit dialog that onBackPressed shows on the main tab pages: it
     * closes the dialog, flushes queued analytics events, then finishes the activity and calls
     * RenroNexUtils.exit().
     */
    View.OnClickListener exitClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismissAlertDialog();
            // The flush comes before finish so that queued tracking events are sent before the app
            // leaves.
            ZhugeSDK.getInstance().flush(getApplicationContext());
            finish();
            RenroNexUtils.exit();
        }
    };

    /**
     * Material number taken from the video record whose session number matches sessionInfoData; it
     * is passed on when the room is entered from the video-record result and starts as an empty
     * string.
     */
    private String materialSn = "";
    private String PREVIEW_STATUS = "preview_status";
    private String ENTER_STATUS = "enter_status";


    /**
     * Setup runs in a fixed order: services and settings, login-gated config requests, view
     * lookup, calendar header, push setup for a logged-in user, and last the click listeners and
     * the session room control. calendarInit must follow the view lookup because it attaches
     * listeners to those views and writes the date text.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "MainActivity onCreate");
        mobileApi = MobileApi.getInstance(this);
        setContentView(R.layout.activity_main);
        tutorSetting = TutorSetting.getInstance(this);
        appSetting = AppSetting.getInstance(this);
        // Starting at false means a time result that arrives before any preview click is treated
        // as a session-now request.
        isGetNextSession = false;
        // Both requests pass this activity as listener, so their results come back through
        // onTaskSuccess under the app-config and active-config task ids.
        if (UserDataUtils.isLogin()) {
            getGreenDayConfigure();
            getActiveConfigure();
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        separateView = findViewById(R.id.viewSeparator);


        setSupportActionBar(toolbar);
        relativeToolbar = (RelativeLayout) findViewById(R.id.relativeToolbar);
        loadingRelative = (RelativeLayout) findViewById(R.id.loadingRelative);
        frameContent = (FrameLayout) findViewById(R.id.contentFragment);
        tabFragment = findViewById(R.id.tabFragment);
        calendarHeaderLayout = (LinearLayout) findViewById(R.id.calendarHeaderLayout);
        dateTextView = (TextView) findViewById(R.id.dateTextView);
        preMonthImageView = (ImageView) findViewById(R.id.preMonthImageView);
        nextMonthImageView = (ImageView) findViewById(R.id.nextMonthImageView);
        todayButton = (Button) findViewById(R.id.todayButton);
        subscribeClassButton = (Button) findViewById(R.id.subscribeClassButton);
        enterSessionButton=(Button) findViewById(R.id.enterSessionButton);
        sessionNowButton=(Button) findViewById(R.id.sessionNowButton);

        // Adds the ripple touch effect to each clickable control in the header and the action
        // buttons.
        setMaterialRippleLayout(preMonthImageView);
        setMaterialRippleLayout(nextMonthImageView);
        setMaterialRippleLayout(subscribeClassButton);
        setMaterialRippleLayout(enterSessionButton);
        setMaterialRippleLayout(sessionNowButton);

        RenroNexUtils.setJPTextSizeWithMain(this, subscribeClassButton, enterSessionButton, sessionNowButton);

        calendarInit();

        // A logged-out user gets no toolbar and no push setup; a logged-in user loses the toolbar
        // only when the client status is not 1, and push is still set up.
        if (!MobileApi.getInstance(this).isLogin()) {
            showToolbar(false);
        } else {

            if (UserDataUtils.getClientStatus() != 1) {
                showToolbar(false);
            }

            //初始化GETUI
            PushConfigSetting pushConfigSetting = new PushConfigSetting
                    .Builder()
                    .setLang(SettingUtils.getAPPLanguage(this))
                    .setBrandId(String.valueOf(tutorSetting.getBrandId()))
                    .setIsStage(false)
                    .setPushHostUrl(PushConsts.INSTANCE.getPUSH_HOST_PRODUCTION())
                    .setDeviceId(tutorSetting.getDeviceId())
                    .setAppVersion("1.7.4")
                    .setClientSn(UserDataUtils.getClientSn())
                    .setPackageName(getPackageName())
                    .setResultActivity(MainActivity.class.getName())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(R.mipmap.ic_launcher)
                    .setPushToDeviceOs("Android")
                    .setPushServerKey("YOUR_PUSH_SERVER_KEY")
                    .initPushSetting();

            // Push is initialized with the configuration built above, using the production host
            // with stage off, this activity as result activity and the user's client number; the
            // two listeners below are then set on the same PushManager singleton.
            PushManager.getInstance().initialize(this, pushConfigSetting);

            // A notification tap is delivered as a broadcast with a custom action to PushReceiver,
            // not straight to an activity. Request code 0 with FLAG_UPDATE_CURRENT means every
            // notification shares one PendingIntent and newer extras replace older ones.
            PushManager.getInstance().setOnCreatePendingIntentListener(new PushManager.ICreatePendingIntentListener() {
                @Override
                public PendingIntent createNotifyPendingIntent(Context context, Intent intent) {
                    intent.setAction("com.selmelia.renronex.PUSH_RECEIVER.CLICK_ACTION");
                    intent.setClassName(context, PushReceiver.class.getName());
                    PendingIntent notifyIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    return notifyIntent;
                }
            });

            // After the push token registers, this subscribes to the reminder channels switched on
            // in AppSetting; with five-hour and fifteen-minute reminders on, a list of two channel
            // keys goes to updateAllChannel with true, and nothing is sent when no reminder is on.
            // The failure and error callbacks do nothing.
            PushManager.getInstance().setRegisterTokenResponseListener(new IRegisterTokenResponseListener() {

                @Override
                public void onSuccess(String requestId) {
                    ArrayList<String> notifyList = new ArrayList<>();
                    if (appSetting.isNotifyFiveHour()) {
                        notifyList.add(appSetting.getChannelKeyFiveHour());
                    }
                    if (appSetting.isNotifyOneHour()) {
                        notifyList.add(appSetting.getChannelKeyOneHour());
                    }
                    if (appSetting.isNotifyFifteenMin()) {
                        notifyList.add(appSetting.getChannelKeyFifteenMin());
                    }
                    if (appSetting.isNotifySixtyFiveMin()) {
                        notifyList.add(appSetting.getChannelKeySixtyFiveMin());
                    }
                    if (notifyList != null && notifyList.size() > 0) {
                        PushManager.getInstance().updateAllChannel(notifyList, true);
                    }
                }

                @Override
                public void onFailed(String requestId) {
                }

                @Override
                public void onError() {
                }
            });
        }

        // The enter and session-now buttons and the achievement image go to this activity's
        // onClick, while the calendar header controls use the ClickListener set up in
        // calendarInit.
        enterSessionButton.setOnClickListener(this);
        sessionNowButton.setOnClickListener(this);

        sessionRoomControl = new SessionRoomControl(this);

        achievementImg=(SimpleDraweeView)findViewById(R.id.achievementImg);
        achievementImg.setOnClickListener(this);
    }

    /**
     * Requests the app config with the current app version; for one specific package name the
     * version gets a "JP" prefix, so "1.7.4" becomes "JP1.7.4". onTaskSuccess then runs the
     * upgrade check and refreshes the annual report icon.
     */
    private void getGreenDayConfigure() {
        String appVersion = RenroNexUtils.getAppVersion(this);
        if (getPackageName().equals("com.itutorgroup.vipabcjp.pad")) {
            appVersion = "JP" + appVersion;
        }
        mobileApi.getGreenDayAppConfig(this, appVersion);
    }

    /**
     * Requests the activity config with the app version and client status; onTaskSuccess opens a
     * DialogBoxFragment for each returned entry whose activity type is 3 or 5.
     */
    private void getActiveConfigure() {
        String appVersion = RenroNexUtils.getAppVersion(this);
        int clientStatus = RenroNexUtils.getClientStatus(this);
        LogUtil.d(MainActivity.class.getSimpleName(), "version: " + appVersion + " clientStatus: " + clientStatus);
        mobileApi.getActiveConfig(this, appVersion, clientStatus);
    }

    /**
     * Runs each time the screen comes to the front, so the connectivity check, contract refresh
     * and receiver registration repeat after every return from another screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "MainActivity onResume");

        // The offline dialog is only a warning; the remaining steps still run.
        if (!RenroNexUtils.isInternetConect(this)) {
            showAlertDialog(
                    R.drawable.learning_icon_tips,
                    getString(R.string.alertTitle),
                    getString(R.string.checkInternet),
                    getString(R.string.iknown)
            );
        }

        // needLogin is a static flag raised elsewhere; clearing it before logout makes the
        // redirect happen once, and startHomeSigninActivity finishes this activity.
        if (TutorSessionRoomActivity.needLogin) {
            TutorSessionRoomActivity.needLogin = false;

            mobileApi.logout();

            startHomeSigninActivity();
        } else {
            // Otherwise a logged-in user gets fresh contract data on every resume, which also
            // updates the TOEIC tab and the session-now button.
            if (MobileApi.getInstance(this).isLogin()) {
                track();
            }
        }

        // The new-feature request goes out only for lobby-type, CN users whose brand id differs
        // from BRAND_ID_JP, when the stored flag is "1" and ACROSS_YEARS_DAY is not today;
        // showAcrossFragment writes the current time to ACROSS_YEARS_DAY, so the dialog comes up
        // at most once a day.
        if (RenroNexUtils.isLobbyType(this) && SettingUtils.isCN(this) && !BRAND_ID_JP.equals(TutorSetting.getInstance(this).getBrandId())) {
            if (IS_ACROSS_YEARS.equals(tutorSetting.read("IS_ACROSS_YEARS", "0")) && !CalendarUtils.isToday(tutorSetting.readLong("ACROSS_YEARS_DAY", 0))) {
                mobileApi.getNewFeature(this);
            }
        }

        // Registered here and removed in onPause, so broadcasts reach this activity only while it
        // is in the foreground.
        registerMainBroadcastReceiver();
    }

    /**
     * Shows the tip layout while the stored isShowTips flag is true (the default), and a tap on
     * the tip image hides it and stores false so it stays hidden.
     */
    private void initTipsView() {
        final LinearLayout tip_layout = (LinearLayout) findViewById(R.id.tip_layout);
        ImageView img_tip = (ImageView) findViewById(R.id.img_tip);
        if (SettingUtils.getData(MainActivity.this, "isShowTips", true)) {
            tip_layout.setVisibility(View.VISIBLE);

            img_tip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tip_layout.setVisibility(View.GONE);
                    SettingUtils.setData(MainActivity.this, "isShowTips", false);
                }
            });
        }
    }

    /**
     * Loads the effective contract. On success it copies the session types and power-session flag
     * into TutorSetting, stores the contract in ContractInfoSingleton and its in-service flag in
     * AppSetting, works out the quota flag, identifies the user to analytics and crash reporting,
     * may request the MGM invitee list, then updates the TOEIC tab and the session-now button. If
     * the contract data is null, none of this runs, dismissProgress included.
     */
    private void track() {
        EffectiveContractUtils.Companion.getContract(new IModelCallBack() {
            @Override
            public void onSuccessful() {
                EffectiveContractData.Data contractInfoData = EffectiveContractUtils.Companion.getEffectiveContractData();
                if (contractInfoData != null) {
                    TutorSetting.getInstance(MainActivity.this).setAvailableSessionType(contractInfoData.getAvailableSessionType());
                    TutorSetting.getInstance(MainActivity.this).setEffectiveSessionType(contractInfoData.getEffectiveSessionType());
                    TutorSetting.getInstance(MainActivity.this).setPowerSession(contractInfoData.getPowerSession());

                    ContractInfoSingleton.getSingleton().setContractInfoData(contractInfoData);
                    //有效契约拿到后存起来
                    AppSetting.getInstance(MainActivity.this).setContractInService(ContractInfoSingleton.getSingleton().isContractInService());
                    AppSetting.getInstance(MainActivity.this).saveData();

                    saveQuotaProduct(contractInfoData);

                    //上传用户信息到诸葛、Bugly
                    ZhugeSocialManager.identify(MainActivity.this);
                    BuglyManager.putUserData(MainActivity.this);

                    // The invitee list is requested only when the client status is not 1 and the
                    // user info marks the user as an MGM invitee; onTaskSuccess saves the result
                    // in AppSetting, where selectLearnRoom reads it.
                    if (UserDataUtils.getClientStatus() != 1) {
                        //get MGM invitee class list
                        if (TutorSetting.getInstance(MainActivity.this).getUserInfo().getMgmInvitee()) {
                            MobileApi.getInstance(MainActivity.this).getMGMInviteeClassList(MainActivity.this);
                        }
                    }

                    showTabToeic();

                    dismissProgress();

                    setSessionNowBtnStatus(contractInfoData);
                }
            }

            // Copies the failure code and message into a StatusCode for doErrorHandle; the error
            // UI is skipped once the activity is no longer running, but the progress dialog is
            // dismissed either way.
            @Override
            public void onFail(Entry.Status status) {
                StatusCode statusCode = new StatusCode(MainActivity.this);
                statusCode.code = status.getCode();
                statusCode.msg = status.getMsg();
                if (isActivityRunning()) {
                    doErrorHandle(statusCode);
                }
                dismissProgress();
                TraceLog.i();
            }
        });
    }

    /**
     * The TOEIC label sits inside the tab fragment's view and is shown only for a logged-in user
     * of TOEIC type.
     */
    private void showTabToeic() {
        TextView tabToeicText = (TextView) tabFragment.findViewById(R.id.tabToeicText);
        if (UserDataUtils.isLogin() && RenroNexUtils.isToeicType(this)) {
            tabToeicText.setVisibility(View.VISIBLE);
        } else {
            tabToeicText.setVisibility(View.GONE);
        }
    }

    /**
     * Stores IS_QUOTA_PRODUCT. With exactly one contract it is true when that contract's product
     * status is 2. With several, the loop stops with false at the first in-service contract whose
     * status is not 2 and is otherwise true: statuses [2, 1 not in service] give true, while [2, 1
     * in service] give false at index 1. An empty array skips the loop and saves false.
     */
    private void saveQuotaProduct(EffectiveContractData.Data contractInfoData) {
        int effectiveContractLength = contractInfoData.getEffectiveContract().length;
        if (effectiveContractLength != 1) {
            boolean isQuota = false;
            for (int i = 0; i < effectiveContractLength; i++) {
                boolean isInService = contractInfoData.getEffectiveContract()[i].isInService();
                boolean isNeedSaveQuotaData = contractInfoData.getEffectiveContract()[i].getProductStatus() == 2;
                if (!isNeedSaveQuotaData && isInService) {
                    isQuota = false;
                    break;
                }
                isQuota = true;
            }
            if (isQuota) {
                TutorSetting.getInstance(this).save("IS_QUOTA_PRODUCT", true);
                return;
            }
        } else {
            boolean isNeedSaveQuotaData = contractInfoData.getEffectiveContract()[0].getProductStatus() == 2;
            if (isNeedSaveQuotaData) {
                TutorSetting.getInstance(this).save("IS_QUOTA_PRODUCT", true);
                return;
            }
        }
        TutorSetting.getInstance(this).save("IS_QUOTA_PRODUCT", false);
    }

    /**
     * Finds the next session starting within 24 hours of server time. A cancellable progress
     * dialog comes first, and cancelling sets isCancelNextSession and shuts down pending MobileApi
     * work. The first plan entry, or null for an empty list, goes to changeEnterClassStatus along
     * with whether the user clicked; the failure callbacks are empty.
     */
    public void getTime(final boolean isClickEnterSession) {
        if (UserDataUtils.isLogin()) {
            showProgress(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    isCancelNextSession = true;
                    mobileApi.shutdownNow();
                }
            });
            mobileApi.getTime(new TaskListener() {
                @Override
                public void onTaskSuccess(int taskId, Object result, StatusCode statusCode) {
                    if (taskId == MobileApi.TASK_GET_TIME) {
                        TimeData timeData = (TimeData) result;
                        long beginTime = timeData.getNow();
                        // 24 * 60 * 60 * 1000L is 86,400,000 ms, and the L suffix keeps the
                        // product in long arithmetic.
                        long endTime = beginTime + 24 * 60 * 60 * 1000L;//加24小时
                        mobileApi.getSessionGetPlanWithInquire(new TaskListener() {
                            @Override
                            public void onTaskSuccess(int taskId, Object result, StatusCode statusCode) {
                                if (taskId == MobileApi.TASK_SESSION_GET_PLAN) {
                                    List<SessionInfoData> sessionInfoDataList = (List<SessionInfoData>) result;
                                    // An empty plan becomes null, which hides the enter button
                                    // and, on a click, shows the no-next-session dialog.
                                    if (sessionInfoDataList.size() == 0) {
                                        LogUtil.d("TASK_SESSION_GET_PLAN", "getActivity() instanceof MainActivity");
                                        changeEnterClassStatus(null, isClickEnterSession);
                                    } else {
                                        LogUtil.d("TASK_SESSION_GET_PLAN", "getActivity() instanceof MainActivity");
                                        LogUtil.d("TASK_SESSION_GET_PLAN", " getStatus= " + sessionInfoDataList.get(0).getStatus());
                                        changeEnterClassStatus(sessionInfoDataList.get(0), isClickEnterSession);
                                    }
                                }
                            }

                            @Override
                            public void onTaskFailed(int taskId, StatusCode statusCode) {
                            }
                        }, beginTime, endTime, 0, 4);
                    }
                }

                @Override
                public void onTaskFailed(int taskId, StatusCode statusCode) {
                }
            });
        }
    }



    /**
     * Removes the receiver registered in onResume, matching that call on every pause.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "MainActivity onPause");

        unregisterMainBroadcastReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void dismissProgress() {
        super.dismissProgress();
    }

    @Override
    public void replaceFragment(int containerViewId, Fragment fragment) {
        super.replaceFragment(containerViewId, fragment);
    }

    /**
     * Shows the session-now button only when the contract has a non-empty power session type and
     * some in-service contract has a session rule that lists service id 2. Power types [x] with an
     * in-service contract listing service ids [1, 2] make it visible; the same contract out of
     * service hides it. Null contract entries are skipped, and the scan runs over every contract
     * without stopping early.
     */
    @Async
    private void setSessionNowBtnStatus(EffectiveContractData.Data contractInfoData) {
        boolean isPowerSession = false;
        boolean isServiceSession = false;

        //获取 session now 电源
        if (contractInfoData.getPowerSessionType() != null && contractInfoData.getPowerSessionType().length > 0) {
            isPowerSession = true;
        }

        //获取 session now 权限
        for (int i = 0; i < contractInfoData.getEffectiveContract().length; i++) {
            EffectiveContractData.EffectiveContract contract = contractInfoData.getEffectiveContract()[i];
            if (contract != null) {
                boolean isInService = contract.isInService();
                if (isInService) {
                    for (EffectiveContractData.EffectiveContract.ProductSessionRulesBean productSessionRulesBean : contract.getProductSessionRules()) {
                        int[] serviceId = productSessionRulesBean.getServiceId();
                        if (serviceId != null && serviceId.length > 0) {
                            for (int j = 0; j < serviceId.length; j++) {
                                if (serviceId[j] == 2) {
                                    isServiceSession = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        //同时具备 电源、权限才显示 session now button
        if (isPowerSession && isServiceSession) {
            sessionNowButton.setVisibility(View.VISIBLE);
        } else {
            sessionNowButton.setVisibility(View.GONE);
        }
    }

    /**
     * With one back-stack entry or none, the main tab pages ask for exit confirmation through
     * exitClick and any other fragment gets the default back handling. With more entries, a
     * material preview that is expanded (toolbar or tab bar hidden) is shrunk first, and any other
     * fragment is popped.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();

        if (fm.getBackStackEntryCount() <= 1) {
            // fragment stack是空的时候再调用返回处理的时候弹出dialog
            Fragment currentFragment = findFragment();

            if (currentFragment != null) {
                if (currentFragment instanceof ReservationFragment
                        || currentFragment instanceof TGFullCalendarFragment
                        || currentFragment instanceof ScheduleFragment
                        || currentFragment instanceof VocabularyBankFragment
                        || currentFragment instanceof FreeSessionFragment
                        || currentFragment instanceof SettingFragment
                        || currentFragment instanceof CloudCourseFragment
                        || currentFragment instanceof PersonalCenterFragment) {
                    showConfirmDialog(R.drawable.learning_icon_tips,
                            getString(R.string.reminder),
                            getString(R.string.sureLeave),
                            getString(R.string.confirm),
                            exitClick,
                            getString(R.string.cancel));
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        } else {
            Fragment purposeFragment = findFragment();
            if (purposeFragment instanceof MaterialPreviewFragment) {
                //判断当前界面是否是在教材预览界面，如果是的话，直接退出，否则只是缩小预览界面
                if (relativeToolbar.isShown() && tabFragment.isShown()) {
                    //导航栏和底部tab都显示，说明预览页面不是最大化，可以退出
                    fm.popBackStack();
                } else {
                    ((MaterialPreviewFragment) purposeFragment).expandContent(false);
                }
            } else {
                fm.popBackStack();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shown when a tab that needs an account is picked while MobileApi has no user info.
     */
    private void pleaseLoginDialog() {
        showAlertDialog(
                R.drawable.learning_icon_tips,
                getString(R.string.alertTitle),
                getString(R.string.A00Msg01),
                getString(R.string.iknown));
    }

    private void bookingDemoDialog() {
        showAlertDialog(
                R.drawable.learning_icon_tips,
                getString(R.string.likeUs),
                getString(R.string.A00Msg02),
                getString(R.string.iknown));
    }

    /**
     * Shared tip dialog for tabs the client status does not allow, with the caller's title and
     * message and one acknowledge button.
     */
    private void contactDialog(String title, String message) {
        showAlertDialog(
                R.drawable.learning_icon_tips,
                title,
                message,
                getString(R.string.iknown));
    }

    /**
     * Called with the picked tab's view id. Each tab other than settings hides the annual report
     * icon. Account tabs first need user info, or the login dialog shows; then client status 1
     * opens the page, status 5 gets the future tip, and any other status gets the A00Msg03
     * message. pageName goes to analytics only when isIdentifyTrackEvent is true.
     */
    @Override
    public void onTabSelected(int id, boolean isBooking, boolean isIdentifyTrackEvent) {
        SDKLog.i(TAG, "onTabSelected id=" + id);
        // Fetched again on every tab change so selectLearnRoom reads the latest saved invitee
        // data.
        appSetting = AppSetting.getInstance(this);
        String pageName = "";

        //切换底部tab，将成绩icon隐藏
        if (achievementImg != null) {
            if (id != R.id.tabSettingText) {
                achievementImg.setVisibility(View.GONE);
            }
        }

        switch (id) {
            // The learn-room tab needs no login check and leaves the header layout as it was.
            case R.id.tabInviteText: //学习包厢
                selectLearnRoom();
                pageName = "学习包厢";
                break;
            case R.id.tabDemoText: //试听教室
                currentIndex = 0;
                if (mobileApi.getUserInfo() != null) {
                    new SessionRoomControl(this).enterDemo();
                } else {
                    pleaseLoginDialog();
                }
                pageName = "试听教室";
                break;
            case R.id.tabReservationText: //预约
                currentIndex = 1;
                if (mobileApi.getUserInfo() != null) {
                    if (UserDataUtils.getClientStatus() == 1) {
                        // The calendar header appears only on this tab, and the progress and
                        // loading views go up before the reservation page replaces the content.
                        showProgress();
                        showLoadingView(true);
                        calendarPartShow();
                        selectReservation(isBooking);
                    } else {
                        String title;
                        String message;
                        if (UserDataUtils.getClientStatus() == 5) {
                            title = getString(R.string.alertTitle);
                            message = getString(R.string.furture_tip);
                        } else {
                            title = getString(R.string.likeUs);
                            message = getString(R.string.A00Msg03);
                        }
                        contactDialog(title, message);
                    }
                    // Called after either branch, so the annual report icon comes back on the
                    // reservation tab whenever the app config holds a report address, even when a
                    // status dialog was shown.
                    showAnnualReportIcon();

                } else {
                    pleaseLoginDialog();
                }
                pageName = "订课日历";
                break;

            case R.id.tabToeicText: //托业
                currentIndex = 2;
                // The TOEIC tab has no dialog fallback: without user info or status 1, only
                // pageName changes.
                if (mobileApi.getUserInfo() != null && UserDataUtils.getClientStatus() == 1) {
                    selectToeic();
                    calendarPartHide();
                }
                pageName = "托业";
                break;
            case R.id.tabScheduleText: //上课历程
                currentIndex = 3;
                if (mobileApi.getUserInfo() != null) {
                    if (UserDataUtils.getClientStatus() == 1) {
                        showProgress();
                        showLoadingView(true);
                        calendarPartHide();
                        selectSchedule();
                    } else {
                        String title;
                        String message;
                        if (UserDataUtils.getClientStatus() == 5) {
                            title = getString(R.string.alertTitle);
                            message = getString(R.string.furture_tip);
                        } else {
                            title = getString(R.string.likeUs);
                            message = getString(R.string.A00Msg03);
                        }
                        contactDialog(title, message);
                    }
                } else {
                    pleaseLoginDialog();
                }
                pageName = "学习历程";
                break;
            case R.id.tabVocabularyText: //单词本
                currentIndex = 4;
                if (mobileApi.getUserInfo() != null) {
                    if (UserDataUtils.getClientStatus() == 1) {
                        showProgress();
                        showLoadingView(true);
                        calendarPartHide();
                        selectVocabulary();
                    } else {
                        String title;
                        String message;
                        if (UserDataUtils.getClientStatus() == 5) {
                            title = getString(R.string.alertTitle);
                            message = getString(R.string.furture_tip);
                        } else {
                            title = getString(R.string.likeUs);
                            message = getString(R.string.A00Msg03);
                        }
                        contactDialog(title, message);
                    }
                } else {
                    pleaseLoginDialog();
                }
                pageName = "单词本";
                break;
            case R.id.tabCloudCourseText: //云讲堂
                currentIndex = 7;
                // Cloud course and free session open without login or status checks.
                calendarPartHide();
                selectCloudCourse();
                pageName = "云讲堂";
                break;

            case R.id.tabFreeSessionText: //免费课程
                currentIndex = 5;
                showProgress();
                calendarPartHide();
                selectFreeSession();
                pageName = "免费课程";
                break;

            case R.id.tabPersonlCenterText: //个人中心
                currentIndex = 8;
                // Personal center collapses the whole header, the toolbar included, down to zero
                // height.
                allHearderHide();
                selectPersonlCenter();
                pageName = "进入教室";
                break;

            case R.id.tabSettingText: //设置
                // Settings opens as a dialog fragment, so the content and header stay as they
                // were.
                currentIndex = 6;

                selectSetting();
                pageName = "设置";
                break;

            default:
                break;
        }

        if (isIdentifyTrackEvent) {
            ZhugeSocialManager.customTrack(this, "主页", "导航条", "页面名称", pageName); //诸葛 切换底部tab
        }
    }

    /**
     * TabFragment asks for booking through this callback, and it runs the same quick booking as
     * the subscribe button.
     */
    @Override
    public void onShowBook() {
        actionSubscribeClass();
    }

    /**
     * The listener is set again on each call and keeps the header date in step with the month
     * shown in the calendar; isBooking lets the fragment start booking once it is shown.
     */
    public void selectReservation(boolean isBooking) {
        if (reservationFragment == null) {
            reservationFragment = new ReservationFragment();
        }

        reservationFragment.setContinueStartSubscribeClass(isBooking);
        reservationFragment.setListener(new ReservationFragment.Listener() {
            @Override
            public void onMonthChanged(long time) {
                setDateTextView(time);
            }
        });

        replaceContentFragment(reservationFragment);

    }

    /**
     * Reads the stored app config under its class's simple name; the icon is shown with
     * AnnualReportIcon as image only when H5AnnualReport is not empty, and nothing here hides it
     * again.
     */
    private void showAnnualReportIcon(){
        if(achievementImg!=null){
            GreenDayAppConfigData.DataBean dataBean=tutorSetting.getObject(GreenDayAppConfigData.DataBean.class.getSimpleName(),GreenDayAppConfigData.DataBean.class);
            if(dataBean!=null&&!TextUtils.isEmpty(dataBean.H5AnnualReport)) {
                achievementImg.setVisibility(View.VISIBLE);
                achievementImg.setImageURI(dataBean.AnnualReportIcon);
            }
        }
    }

    /**
     * Opens the TOEIC booking page in a WebFragment with an empty title, replacing the current
     * content.
     */
    public void selectToeic() {
        WebViewData webViewData = new WebViewData();
        webViewData.setTitle("");
        webViewData.setUri(getToeicH5Uri());
        WebFragment webViewFragment = WebFragment.getInstance(webViewData);
        replaceContentFragment(webViewFragment);
    }

    /**
     * Starts from the address in the stored app config, or the built-in default when the config or
     * its address is missing.
     */
    private String getToeicH5Uri() {
        TutorSetting setting = TutorSetting.getInstance(this);
        GreenDayAppConfigData.DataBean greenDayAppConfig = setting.getObject(GreenDayAppConfigData.DataBean.class.getSimpleName(), GreenDayAppConfigData.DataBean.class);
        // The app config may not be stored yet; the default address serves until it is.
        String toeicH5Uri = greenDayAppConfig == null ? null : greenDayAppConfig.getToeicH5BookAddress();
        if (TextUtils.isEmpty(toeicH5Uri)) {
            toeicH5Uri = "https://www.lessons.example/Center/TOEIC/BookingIndexIPad";
        }
        // The final address takes the form base?clientStr=<client number>&gmt=<time
        // zone>&language=<app language>, built from user info, the device time zone and the
        // language setting.
        toeicH5Uri += "?clientStr=" + setting.getUserInfo().getClientSn() + "&gmt=" + RenroNexUtils.getCurrentTimeZone() + "&language=" + SettingUtils.getGreenDayLanguage(this);
        Log.d(TAG, "toeic h5uri : " + toeicH5Uri);
        return toeicH5Uri;
    }

    /**
     * Builds a new learn-room page each time from the valid invitee data that the MGM invitee list
     * result saved in AppSetting.
     */
    public void selectLearnRoom() {
        LearnRoomFragment learnRoomFragment = LearnRoomFragment.newInstance(appSetting.getValidInviteeSessionInfoData());
        replaceContentFragment(learnRoomFragment);
    }

    /**
     * Unlike selectReservation, this and the select methods below make a new fragment on each
     * call, so those pages start fresh every time.
     */
    public void selectSchedule() {
        ScheduleFragment scheduleFragment = ScheduleFragment.newInstance();
        replaceContentFragment(scheduleFragment);
    }

    public void selectVocabulary() {
        VocabularyBankFragment vocabularyBankFragment = VocabularyBankFragment.newInstance();
        replaceContentFragment(vocabularyBankFragment);
    }

    public void selectFeedback() {
        FeedbackFragment feedbackFragment = new FeedbackFragment();
        replaceContentFragment(feedbackFragment);
    }

    public void selectSessionInfo() {
        SessionInfoFragment sessionInfoFragment = new SessionInfoFragment();
        replaceContentFragment(sessionInfoFragment);
    }

    public void selectReadFeedback() {
        ReadFeedbackFragment readFeedbackFragment = new ReadFeedbackFragment();
        replaceContentFragment(readFeedbackFragment);
    }

    public void selectFreeSession() {
        FreeSessionFragment freeSessionFragment = new FreeSessionFragment();
        replaceContentFragment(freeSessionFragment);
    }

    public void selectCloudCourse() {
        CloudCourseFragment cloudCourseFragment = CloudCourseFragment.newInstance();
        replaceContentFragment(cloudCourseFragment);
    }

    public void selectPersonlCenter() {
        PersonalCenterFragment cloudCourseFragment = PersonalCenterFragment.newInstance();
        replaceContentFragment(cloudCourseFragment);
    }

    /**
     * A new settings dialog opens only when none exists or the last one is no longer visible,
     * which stops repeated taps from stacking dialogs.
     */
    public void selectSetting() {
        if (settingFragment == null || (settingFragment != null && !settingFragment.isVisible())) {
            settingFragment = SettingFragment.newInstance();
            showDialogFragment("SettingFragment", settingFragment);
        }
    }

    public void testCaldroidFragment() {
        TGFullCalendarFragment caldroidFragment = new TGFullCalendarFragment();
        replaceContentFragment(caldroidFragment);
    }

    /**
     * Hands tab changes to the TabFragment in the tab container; if that container holds anything
     * else, nothing happens.
     */
    public void updateContentFragment(int id, boolean isBooking, boolean isIdentifyTrackEvent) {
        Fragment tabFragment = findTabFragment();
        if (tabFragment instanceof TabFragment) {
            ((TabFragment) tabFragment).updateContentFragment(id, isBooking, isIdentifyTrackEvent);

        }
    }

    public void preTabSelected() {
        Fragment tabFragment = findTabFragment();
        if (tabFragment instanceof TabFragment) {
            ((TabFragment) tabFragment).preTabSelected();
        }
    }

    /**
     * GONE takes the toolbar out of the layout, so the content moves up into its space.
     */
    public void showToolbar(boolean isShow) {
        if (relativeToolbar != null) {
            relativeToolbar.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Each page switch goes through the single content container, R.id.contentFragment.
     */
    public void replaceContentFragment(Fragment fragment) {
        replaceFragment(R.id.contentFragment, fragment);
    }

    public void addContentFragment(Fragment fragment) {
        addFragment(R.id.contentFragment, fragment);
    }

    /**
     * Returns the fragment now in the content container; onBackPressed uses it to choose between
     * the exit dialog, shrinking a preview and popping.
     */
    public Fragment findFragment() {
        return findFragment(R.id.contentFragment);
    }

    public Fragment findTabFragment() {
        return findFragment(R.id.tabFragment);
    }


    /**
     * Finishes this activity before starting sign-in, so Back from sign-in does not return here.
     */
    public void startHomeSigninActivity() {
        finish(); //MainActivity
        Intent intent = new Intent(this, HomeSigninActivity.class);
        startActivity(intent);
    }

    /**
     * The loading cover takes the whole screen; the tab handlers show it before loading a page.
     */
    public void showLoadingView(boolean isShow) {
        if (loadingRelative != null) {
            loadingRelative.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * A deep link whose host is "booking" opens the schedule page, and the data is then cleared so
     * the same intent is not handled twice.
     */
    private void categoryInit(Intent intent) {
        if (intent != null && intent.getData() != null) {
            LogUtil.d("onNewIntent", "categoryInit if else");
            if ("booking".equals(intent.getData().getHost())) {
                LogUtil.d("onNewIntent", "booking~");
                selectSchedule();
                intent.setData(null);
            }
        }
    }

    public static void selectFragmentTag(Context ctx) {


        Intent intent = new Intent(ctx, MainActivity.class);
        intent.setData(Uri.parse("selmelia://booking"));
        ctx.startActivity(intent);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (UserDataUtils.isLogin()) {
            categoryInit(intent);
        }
    }
    /**
     * The enter button runs getTime(true), which finds the next session and acts on its status.
     * Session now needs both the DCGS and the level test done and otherwise runs the customer test
     * task with 1, where the subscribe button uses 0. The achievement image opens the annual
     * report page.
     */
    @Override
    public void onClick(View v) {
        if (v==enterSessionButton){
            boolean isClickEnterSession = true;
            getTime(isClickEnterSession);
        }
        else if (v==sessionNowButton){
            //首次登陆，测试完才做session now
            boolean isDcgsTestComplete = AppSetting.getInstance(this).isDCGSTestComplete();
            boolean isLevelTestComplete = AppSetting.getInstance(this).isLevelTestComplete();
            if (isDcgsTestComplete && isLevelTestComplete) {
                showProgress();
                // Resetting the flag makes the coming TASK_GET_TIME result open the session-now
                // confirmation, not the next-session lookup.
                isGetNextSession = false;
                mobileApi.getTime(this);
            } else {
                DCGSLevelTestControl.build(this).executeCustomerTestTask(1);
            }
        }
        else if (v==achievementImg){ //成绩单
            String clientSn= TutorSetting.getInstance(this).getUserInfo().getClientSn();
            // The token is a fixed prefix plus the client number, encoded by LegacyTreeCodeUtils
            // and then URL-encoded as UTF-8; if URL encoding throws, the token goes out unencoded.
            String base64Token=LegacyTreeCodeUtils.GetTree3Base64Encode("SelmeLia|zh_TW|"+clientSn);
            String encodeToken = base64Token;
            try {
                encodeToken= URLEncoder.encode(base64Token,"UTF-8");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            GreenDayAppConfigData.DataBean greenDayAppConfig = tutorSetting.getObject(GreenDayAppConfigData.DataBean.class.getSimpleName(), GreenDayAppConfigData.DataBean.class);
            // PMT is PAP on a tablet and PAH on other devices; title and address both come from
            // the stored app config.
            String url = greenDayAppConfig.H5AnnualReport+"?token="+encodeToken+((isTabletDevice() ? "&PMT=PAP":"&PMT=PAH"));
            String title= greenDayAppConfig.AnnualReportTitle;
            WebViewActivity.startWebViewActivity(MainActivity.this,url,title);
        }
    }

    /**
     * When WebViewActivity returns result code 200 for WEBVIEW_REQ, the reservation page opens
     * with booking started.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == WebViewActivity.WEBVIEW_REQ && resultCode == 200) {
            selectReservation(true);
        }
    }

    /**
     * Receives every result requested with this activity as listener and branches on the task id;
     * several branches depend on fields or flags set before the request.
     */
    @Override
    public void onTaskSuccess(int taskId, Object result, StatusCode statusCode) {
        SessionHistoryData sessionHistoryData;
        switch (taskId) {
            // Video records for the current session's time window: the loop finds the record whose
            // session number matches and takes its material number. With no records, an empty list
            // or no current session, it stops right after closing the progress dialog.
            case MobileApi.TASK_GET_VIDEO_RECORD: //获取上课录像记录
                dismissProgress();
                sessionHistoryData = (SessionHistoryData) result;
                if (sessionHistoryData == null || sessionHistoryData.getVideoInfo() == null || sessionHistoryData.getVideoInfo().isEmpty() || sessionInfoData == null) {
                    break;
                }
                for (VideoInfoData videoInfoData : sessionHistoryData.getVideoInfo()) {
                    if (videoInfoData.getSessionSn().equals(sessionInfoData.getSessionSn())) {
                        materialSn = videoInfoData.getMaterialSn();
                        break;
                    }
                }
                // The headset prompt shows when it is still enabled and the session type is not a
                // lobby class; otherwise the room opens at once with the matched material number.
                if (AppSetting.getInstance(this).isShowHeadsetPrompt() && !RenroNexUtils.isLobbyClassSessionType(sessionInfoData.getSessionType())) {
                    showHeadsetPrompt();
                } else {
                    showProgress();
                    sessionRoomControl.enterSessionRoom(sessionInfoData.getSessionSn(),
                            materialSn, "", false, sessionInfoData.getLobbySn(), String.valueOf(sessionInfoData.getStartTime()));
                }
                break;

            case MobileApi.TASK_GET_TIME: //获取服务器时间
                if (!isGetNextSession) {
                    dismissProgress();
                    // 马上订课验证，确认弹框
                    timeData = (TimeData) result;
                    // Time when the confirmation appears; showRightNowReserveDone later turns it
                    // into the elapsed milliseconds.
                    timeDifferent = System.currentTimeMillis();
                    String content = String.format(getString(R.string.sessionNowTime), CalendarUtils.getMMddHHmmstr(this,timeData.getInstantSessionTime()));

                    // The countdown is the instant session time minus server now, both from the
                    // same response, so a session thirty minutes ahead gives 1,800,000.
                    showConfirmDialogWithCountdown(
                            R.drawable.learning_icon_tips,
                            getString(R.string.sessionNowInfo),
                            content,
                            getString(R.string.sureBook), timeData.getInstantSessionTime() - timeData.getNow(),
                            getString(R.string.confirm),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Confirming books at the instant session time;
                                    // showRightNowReserveDone, fed by receiver action 21, shows a
                                    // booking result.
                                    ReservationControl reservationControl = new ReservationControl(MainActivity.this);
                                    reservationControl.startReserveRightNowClassAction(timeData.getInstantSessionTime());
                                    dismissAlertDialog();
                                }
                            },
                            getString(R.string.cancel)
                    );
                } else {
                    // Next-session mode: after a cancel the result is dropped and the flag
                    // cleared; otherwise the plan for the next hour is requested and comes back in
                    // the TASK_SESSION_GET_PLAN case.
                    TimeData timeData = (TimeData) result;
                    if (isCancelNextSession) {
                        dismissProgress();
                        isCancelNextSession = false;
                        break;
                    }
                    long startTime=timeData.getNow();
                    // 60 * 60 * 1000 is 3,600,000 ms, which fits in int and widens to long when
                    // added to startTime.
                    long endTime=startTime + 60 * 60 * 1000;//加1小时
                    mobileApi.getSessionGetPlan(this, startTime, endTime);
                }
                break;

            case MobileApi.TASK_SESSION_GET_PLAN: //获取课程计划
                ArrayList<SessionInfoData> listSessionInfo = (ArrayList<SessionInfoData>) result;
                // A cancel made while the plan request was in flight drops this result.
                if (isCancelNextSession) {
                    dismissProgress();
                    isCancelNextSession = false;
                    break;
                }
                if (listSessionInfo.size() == 0) {
                    dismissProgress();
                    showAlertDialog(R.drawable.learning_icon_tips,
                            getString(R.string.alertTitle),
                            getString(R.string.noNextSession),
                            getString(R.string.iknown));
                } else {
                    SessionInfoData sessionInfoData = listSessionInfo.get(0);
                    // The first plan entry counts as the next session only when it has a session
                    // number; with one, SessionInfoControl opens its info page.
                    if (sessionInfoData.getSessionSn() == null) {
                        dismissProgress();
                        showAlertDialog(R.drawable.learning_icon_tips,
                                getString(R.string.alertTitle),
                                getString(R.string.noNextSession),
                                getString(R.string.iknown));
                    } else {
                        SessionInfoControl sessionInfoControl = new SessionInfoControl(this);
                        sessionInfoControl.enterSessionInfoPage(sessionInfoData.getSessionSn());
                    }
                }
                break;

            case MobileApi.TASK_GET_MGM_INVITEE_LIST: //获取MGM受邀课程列表
                ArrayList<InviteeSessionInfoData> inviteeSessionInfoDatas = (ArrayList<InviteeSessionInfoData>) result;
                // Saved for selectLearnRoom, which builds the learn-room page from this list.
                AppSetting.getInstance(this).setInviteeSessionInfoDatas(inviteeSessionInfoDatas);
                AppSetting.getInstance(this).saveData();
                break;

            case MobileApi.TASK_GET_NEW_FEATURE: //获取新功能
                SDKLog.d(TAG, TAG + " TASK_GET_NEW_FEATURE");
                getNewFeatureData = (List<GetNewFeatureData>) result;
                // Only the first entry with FEATURE_KEY is used, and a null or empty list does
                // nothing.
                if (getNewFeatureData != null && getNewFeatureData.size() > 0) {
                    for (GetNewFeatureData newFeatureData : getNewFeatureData) {
                        if (newFeatureData.getFeatureKey() == FEATURE_KEY) {
                            showAcrossFragment(newFeatureData);
                            break;
                        }
                    }
                }
                break;

            case MobileApi.TASK_GET_GREEN_DAY_APPCONFIG: //获取 GreenDay 配置
                // Once the app config result arrives, this runs the upgrade check and refreshes
                // the annual report icon from the config stored in TutorSetting.
                UpgradeAppManager upgradeAppManager = new UpgradeAppManager();
                upgradeAppManager.checkUpgrade(this);
                showAnnualReportIcon();
                break;

            case MobileApi.TASK_GET_ACTIVE_APPCONFIG: //获取活动配置
                ActiveData activeData = (ActiveData) result;
                List<ActiveData.DataBean> activeDataList = activeData.getDataBeans();
                if (activeDataList != null && activeDataList.size() > 0) {
                    for (ActiveData.DataBean bean : activeDataList) {
                        // Entries of activity type 3 or 5 each open a DialogBoxFragment, all under
                        // the same tag, and other types are ignored.
                        switch (bean.getActivityType()) {
                            case 3:
                            case 5:
                                DialogBoxFragment fragment = DialogBoxFragment.newInstance(bean);
                                showDialogFragment(DialogBoxFragment.class.getSimpleName(), fragment);
                                break;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Records the current time in ACROSS_YEARS_DAY and saves it before showing the dialog, so
     * onResume skips the request for the rest of the day; null data or an already visible dialog
     * does nothing.
     */
    public void showAcrossFragment(GetNewFeatureData getNewFeatureData) {
        if ((acrossYearsFragment == null || acrossYearsFragment != null && !acrossYearsFragment.isVisible()) &&
                getNewFeatureData != null) {
            tutorSetting.save("ACROSS_YEARS_DAY", System.currentTimeMillis());
            tutorSetting.saveData();

            acrossYearsFragment = AcrossYearsFragment.newInstance(getNewFeatureData);
            showDialogFragment("AcrossYearsFragment", acrossYearsFragment);
        }
    }

    /**
     * Handles a failure from any task requested with this listener: the log text is fixed, the
     * cancel flag is cleared, and doErrorHandle reports the status.
     */
    @Override
    public void onTaskFailed(int taskId, StatusCode statusCode) {
        Log.e(TAG, "TASK_CHECK_CUSTOMER_TEST false");
        isCancelNextSession = false;
        doErrorHandle(statusCode);
    }

    /**
     * 选择按钮
     */
    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Handles calendar header clicks by view id; each case first sends an analytics event
            // and then acts on reservationFragment.
            switch (v.getId()) {
                case R.id.preMonthImageView:
                    ZhugeSocialManager.customTrack(MainActivity.this, "课程日历", "月份箭头", "选择方式", "前一个月"); //月份箭头 前一个月 点击选择前一个月
                    actionPreMonth();
                    break;
                case R.id.nextMonthImageView:
                    ZhugeSocialManager.customTrack(MainActivity.this, "课程日历", "月份箭头", "选择方式", "后一个月"); //月份箭头 后一个月 点击选择后一个月
                    actionNextMonth();
                    break;
                case R.id.dateTextView:
                    ZhugeSocialManager.customTrack(MainActivity.this, "课程日历", "今天 ");  //课程日历 今天 点击回到今天
                    actionToday();
                    break;

                case R.id.subscribeClassButton:  //订课日历 subscribe 点击快速预约入口
                    // Quick booking needs both the DCGS and the level test done, otherwise the
                    // customer test task runs with 0. A TOEIC-type user with exactly one effective
                    // contract is switched to the TOEIC tab, tracked, instead of the calendar
                    // booking.
                    if (AppSetting.getInstance(MainActivity.this).isDCGSTestComplete() && AppSetting.getInstance(MainActivity.this).isLevelTestComplete()) {
                        //课程日历 订课 点击快速订课
                        ZhugeSocialManager.customTrack(MainActivity.this, "课程日历", "订课");

                        EffectiveContractData.Data effectiveContractData = EffectiveContractUtils.Companion.getEffectiveContractData();
                        EffectiveContractData.EffectiveContract[] effectiveContract;
                        if (effectiveContractData == null) {
                            effectiveContract = null;
                        } else {
                            effectiveContract = effectiveContractData.getEffectiveContract();
                        }
                        if (effectiveContract != null && effectiveContract.length == 1 && RenroNexUtils.isToeicType(MainActivity.this)) {
                            Fragment tabFragment = MainActivity.this.findTabFragment();
                            if (tabFragment instanceof TabFragment) {
                                ((TabFragment) tabFragment).updateContentFragment(R.id.tabToeicText, false, true);
                            }

                        } else {
                            actionSubscribeClass();
                        }
                    } else {
                        DCGSLevelTestControl.build(MainActivity.this).executeCustomerTestTask(0);
                    }
                    break;
            }
        }

    }

    /**
     * prereservation 日历view
     */
    private void calendarInit() {
        // One ClickListener serves all four header controls; the header starts at today's year and
        // month with the calendar part shown.
        ClickListener clickListener = new ClickListener();
        preMonthImageView.setOnClickListener(clickListener);
        nextMonthImageView.setOnClickListener(clickListener);
        dateTextView.setOnClickListener(clickListener);
        subscribeClassButton.setOnClickListener(clickListener);
        setDateTextView(CalendarUtils.getTodayDate().getTime());

        calendarPartShow();
    }

    /**
     * 日历头部 年和月份 textView
     */
    private void setDateTextView(long time) {
        // Writes the year and month of the given millisecond time, in the format CalendarUtils
        // gives for this context.
        dateTextView.setText(CalendarUtils.getyyyyMstr(this, time));
    }

    /**
     * 显示 prereservation 日历view 部分
     */
    private void calendarPartShow() {
        // Calendar layout: header and subscribe button shown, separator hidden, toolbar 70 dp tall
        // with a light gray background, and the content asked to lay out again so it fits the new
        // toolbar height.
        if (calendarHeaderLayout != null) {
            calendarHeaderLayout.setVisibility(View.VISIBLE);
        }
        if (subscribeClassButton != null) {
            subscribeClassButton.setVisibility(View.VISIBLE);
        }
        if (separateView != null) {
            separateView.setVisibility(View.GONE);
        }
        if (toolbar != null) {
            // dp converts to pixels by screen density and the cast drops any fraction, so 70 dp at
            // density 2.0 gives 140 px.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) RenroNexUtils.convertDpToPixel(70, this));
            toolbar.setLayoutParams(layoutParams);
            toolbar.setBackgroundColor(getResources().getColor(R.color.gray_fa));
            frameContent.requestLayout();
        }
    }

    /**
     * 隐藏 prereservation 日历view 部分
     */
    private void calendarPartHide() {
        // Reverse of calendarPartShow: header and button hidden, separator shown, toolbar 50 dp
        // tall and white.
        if (calendarHeaderLayout != null) {
            calendarHeaderLayout.setVisibility(View.GONE);
        }
        if (subscribeClassButton != null) {
            subscribeClassButton.setVisibility(View.GONE);
        }
        if (separateView != null) {
            separateView.setVisibility(View.VISIBLE);
        }

        if (toolbar != null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) RenroNexUtils.convertDpToPixel(50, this));
            toolbar.setLayoutParams(layoutParams);
            toolbar.setBackgroundColor(Color.WHITE);
            frameContent.requestLayout();
        }
    }

    private void allHearderHide() {
        if (calendarHeaderLayout != null) {
            calendarHeaderLayout.setVisibility(View.GONE);
        }
        if (subscribeClassButton != null) {
            subscribeClassButton.setVisibility(View.GONE);
        }
        if (separateView != null) {
            separateView.setVisibility(View.GONE);
        }

        if (toolbar != null) {
            // A height of 0 dp collapses the toolbar while it stays in the layout.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) RenroNexUtils.convertDpToPixel(0, this));
            toolbar.setLayoutParams(layoutParams);
            toolbar.setBackgroundColor(Color.WHITE);
            frameContent.requestLayout();
        }
    }

    /**
     * 前一个月
     */
    private void actionPreMonth() {
        // Month navigation goes straight to the cached reservation fragment, which calls back
        // onMonthChanged to update the header text.
        reservationFragment.preMonth();
    }

    /**
     * 下一个月
     */
    private void actionNextMonth() {
        reservationFragment.nextMonth();
    }

    /**
     * 回到今天
     */
    private void actionToday() {
        reservationFragment.calendarMoveToDate(CalendarUtils.getTodayDate());
    }

    /**
     * 快速订课
     */
    void actionSubscribeClass() {
        // Starts booking from the date CalendarUtils.getQuickBookingDate picks, in milliseconds.
        reservationFragment.startSubscribeClass(CalendarUtils.getQuickBookingDate().getTime());
    }


    /**
     * The receiver object is made once and reused, while a new filter for the three actions is
     * built on each resume.
     */
    private void registerMainBroadcastReceiver() {
        if (mainBroadcastReceiver == null) {
            mainBroadcastReceiver = new MainBroadcastReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_ENV_TEST");
        intentFilter.addAction("ACTION_UPDATE_SUBSCRIBE_FRAGMENT");
        intentFilter.addAction("ACTION_INVITE_FRIEND");
        this.registerReceiver(mainBroadcastReceiver, intentFilter);
    }

    private void unregisterMainBroadcastReceiver() {
        this.unregisterReceiver(mainBroadcastReceiver);
    }

    /**
     * Reads the integer extra KEY_OF_ACTION, not the intent action; a missing extra gives -1 and
     * matches no case. Value 17 prompts for the environment test, 21 carries a list of booking
     * results, and 22 carries an invite link with a deadline in milliseconds.
     */
    private class MainBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int action = intent.getIntExtra("KEY_OF_ACTION", -1);
            switch (action) {
                case 17:
                    showEnvTestDialog();
                    break;
                case 21:
                    ArrayList<ClassResultData> getClassResultDataList = intent.getParcelableArrayListExtra("KEY_OF_ACTION_DATA");
                    showRightNowReserveDone(getClassResultDataList);
                    break;

                case 22:
                    String inviteUrl = intent.getStringExtra("KEY_OF_ACTION_DATA");
                    long targetTime = intent.getLongExtra("KEY_OF_ACTION_DATA_MILLISECOND", 0);
                    showInviteFriendFragment(inviteUrl, targetTime);
                    break;
            }
        }
    }

    /**
     * The progress dialog goes up first; "next time" closes it with the prompt, while "test now"
     * opens EnvTestDialogFragment and leaves the progress dialog up.
     */
    private void showEnvTestDialog() {
        showProgress();
        showConfirmDialog(R.drawable.learning_icon_tips,
                getString(R.string.alertTitle),
                getString(R.string.subscribe_class_reserve_done_remind_testing),
                getString(R.string.test_right_now),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialogFragment("EnvTestDialogFragment", EnvTestDialogFragment.newInstance());
                        dismissAlertDialog();
                    }
                },
                getString(R.string.test_next_time),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissProgress();
                        dismissAlertDialog();
                    }
                });

    }

    /**
     * Only the first result is read. On success the countdown is start time minus the saved server
     * now minus the elapsed time, so start 10,000,000, now 8,000,000 and elapsed 5,000 give
     * 1,995,000. Two specific error codes mean the user already has a session, and any other
     * failure offers to open the reservation tab with booking on.
     */
    private void showRightNowReserveDone(ArrayList<ClassResultData> getClassResultData) {
        ClassResultData classResultData = getClassResultData.get(0);
        if (classResultData.isSuccess()) {
            timeDifferent = System.currentTimeMillis() - timeDifferent;
            String sessionTime = getString(R.string.sessionNowTime, CalendarUtils.getMMddHHmmstr(this,classResultData.getStartTime()));
            showAlertDialogWithCountdown(
                    R.drawable.learning_icon_tips,
                    getString(R.string.sessionNowInfo),
                    sessionTime,
                    classResultData.getStartTime() - timeData.getNow() - timeDifferent,
                    getString(R.string.confirm)
            );
        } else if (classResultData.getErrorCode().equals("12.13.14.16.22.02")
                || classResultData.getErrorCode().equals("API.1.20.50.100.200.01")) {
            showAlertDialog(
                    R.drawable.learning_icon_tips,
                    getString(R.string.subscribe_class_result_reserve_failed),
                    getString(R.string.alreadyHaveSession),
                    getString(R.string.iknown)
            );
        } else {
            classResultData.getCustomMsg();
            showConfirmDialog(R.drawable.learning_icon_tips,
                    getString(R.string.subscribe_class_result_reserve_failed),
                    getString(R.string.waitingListFailedText),
                    getString(R.string.bookSession),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            updateContentFragment(R.id.tabReservationText, true, true);
                            dismissAlertDialog();
                        }
                    },
                    getString(R.string.cancel));
        }
    }

    /**
     * Compares server time with the invite deadline: up to and at the deadline the invite dialog
     * opens, after it the over-24-hours message shows. The progress dialog closes on both success
     * and failure.
     */
    private void showInviteFriendFragment(final String link, final long targetTime) {
        showProgress();
        mobileApi.getTime(new TaskListener() {
            @Override
            public void onTaskSuccess(int taskId, Object result, StatusCode statusCode) {
                if (MobileApi.TASK_GET_TIME == taskId) {
                    TimeData timeData = (TimeData) result;
                    if (timeData.getNow() <= targetTime) {
                        InviteFriendFragment inviteFriendFragment = InviteFriendFragment.newInstance(link, true);
                        showDialogFragment(inviteFriendFragment.getClass().getSimpleName(), inviteFriendFragment);
                    } else {
                        showAlertDialog(
                                R.drawable.learning_icon_tips,
                                getString(R.string.sorry),
                                getString(R.string.invite_friend_over_24hr),
                                getString(R.string.iknown)
                        );
                    }

                }
                dismissProgress();
            }

            @Override
            public void onTaskFailed(int taskId, StatusCode statusCode) {
                doErrorHandle(statusCode);
                dismissProgress();
            }
        });
    }


    /**
     * The prompt has three buttons: one toggles its selected state and isClosePrompt, one enters
     * the current session's room, and cancel has no listener. The no-more-remind choice is saved
     * only when the user goes on to enter the room.
     */
    private void showHeadsetPrompt() {
        dialog = RenroNexUtils.getConfirmDialog(this,
                R.drawable.learning_icon_tips,
                getString(R.string.reminder),
                getString(R.string.headsetPromptMessage),
                getString(R.string.noMoreRemind), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.isSelected()) {
                            v.setSelected(false);
                            isClosePrompt = false;
                        } else {
                            v.setSelected(true);
                            isClosePrompt = true;
                        }
                    }
                },
                getString(R.string.reserve_can_enter_class), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        showProgress();
                        sessionRoomControl.enterSessionRoom(sessionInfoData.getSessionSn(), sessionInfoData.getMaterialSn(),
                                "", false, sessionInfoData.getLobbySn(), String.valueOf(sessionInfoData.getStartTime()));
                        if (isClosePrompt) {//点击了不再提示、把Prompt的策略设为不打开
                            AppSetting.getInstance(MainActivity.this).setShowHeadsetPrompt(false);
                            AppSetting.getInstance(MainActivity.this).saveData();
                        }
                    }
                },
                getString(R.string.cancel), null
        );
        dialog.show();
    }

    /**
     * Saves the session for later steps and updates the enter button. Null or CLASS_STATUS_EMPTY
     * hide it and, on a click, show the no-session dialog. CAN_PREVIEW labels it for preview, and
     * a click starts a next-session lookup ending on the session info page. CAN_INTO labels it for
     * entering, and a click requests the video records between start and end, whose result enters
     * the room; any other status leaves the button unchanged.
     */
    public void changeEnterClassStatus(SessionInfoData sessionInfoData, boolean isClickEnterSession) {
        dismissProgress();
        this.sessionInfoData = sessionInfoData;
        if (sessionInfoData == null) {
            enterSessionButton.setVisibility(View.GONE);
            if (isClickEnterSession) {
                showAlertDialog(
                        R.drawable.learning_icon_tips,
                        getString(R.string.alertTitle),
                        getString(R.string.noNextSession),
                        getString(R.string.iknown));
            }
        } else {
            LogUtil.d(TAG, "changeClassStatus" + "status = " + sessionInfoData.getStatus());
            switch (sessionInfoData.getStatus()) {
                case CLASS_STATUS_EMPTY:
                    enterSessionButton.setVisibility(View.GONE);
                    if (isClickEnterSession) {
                        showAlertDialog(
                                R.drawable.learning_icon_tips,
                                getString(R.string.alertTitle),
                                getString(R.string.noNextSession),
                                getString(R.string.iknown));
                    }
                    break;
                case CLASS_STATUS_CAN_PREVIEW:
                    enterSessionButton.setText(R.string.preview_course);
                    enterSessionButton.setVisibility(View.VISIBLE);
                    if (isClickEnterSession) {
                        showProgress(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                isCancelNextSession = true;
                                mobileApi.shutdownNow();
                            }
                        });
                        // Setting the flag before getTime sends the coming time result to the
                        // plan-lookup branch of onTaskSuccess.
                        isGetNextSession = true;
                        mobileApi.getTime(this);
                    }
                    break;
                case CLASS_STATUS_CAN_INTO:
                    enterSessionButton.setText(R.string.reserve_can_enter_class);
                    enterSessionButton.setVisibility(View.VISIBLE);
                    if (isClickEnterSession && sessionInfoData != null) {
                        mobileApi.getVideoRecord(this, sessionInfoData.getStartTime(), sessionInfoData.getEndTime());
                    }
                    break;
            }
        }
    }

}
