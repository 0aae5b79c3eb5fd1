/*
 * Serves as the single entry point through which the app starts its network requests. Most request
 * methods follow one pattern: build an HttpConnectTask subclass with the application context,
 * record it in nowTask, tag it with a TASK_ id, attach the caller's TaskListener, fill its
 * parameters and submit it to a shared pool of five threads. The method then returns that id at
 * once, and the result arrives later through the listener. One instance is shared per process
 * through getInstance, and it holds the TutorSetting that supplies the stored user record, brand
 * and stage flags. Several methods read the client serial number and token from that record: some
 * report a missing record to the listener, while others dereference it directly.
 */
package com.obleno;

import android.content.Context;

import com.mobtrack.MobTrackApi;
import com.selmelia.business.databean.login.UserDataBean;
import com.selmelia.business.module.login.UserDataUtils;
import com.renronex.connect.HttpConnectTask;
import com.renronex.utils.DeviceUtils;
import com.renronex.utils.SDKLog;
import com.obleno.common.TutorSetting;
import com.obleno.common.data.ClassReserveCancelData;
import com.obleno.common.data.EnterData;
import com.obleno.common.data.MaterialMp3Post;
import com.obleno.common.data.RegisterBody;
import com.obleno.common.data.RegisterTask;
import com.obleno.common.data.SessionInfoData;
import com.obleno.common.data.SubscribeClassInfoData;
import com.obleno.common.data.TutorMeetInitData;
import com.obleno.common.task.ActiveAgreementTask;
import com.obleno.common.task.AddVocabularyTask;
import com.obleno.common.task.CheckAccountExistTask;
import com.obleno.common.task.CheckCustomerTestTask;
import com.obleno.common.task.CheckNewbieGiftTask;
import com.obleno.common.task.CheckVerificateCodeTask;
import com.obleno.common.task.CheckinTask;
import com.obleno.common.task.CustomerAttend;
import com.obleno.common.task.DeleteVocabularyTask;
import com.obleno.common.task.EnterTask;
import com.obleno.common.task.GetActivityTask;
import com.obleno.common.task.GetAttendListTask;
import com.obleno.common.task.GetClassRatingTask;
import com.obleno.common.task.GetConsultantFeedbackTask;
import com.obleno.common.task.GetConsultantInfoTask;
import com.obleno.common.task.GetEvaluationListTask;
import com.obleno.common.task.GetFreeVideoCategoryTask;
import com.obleno.common.task.GetFreeVideoListTask;
import com.obleno.common.task.GetHomeworkTask;
import com.obleno.common.task.GetLearnRecord;
import com.obleno.common.task.GetMaterialInfoTask;
import com.obleno.common.task.GetMaterialsTask;
import com.obleno.common.task.GetMgmInviteeClassListTask;
import com.obleno.common.task.GetNewFeatureTask;
import com.obleno.common.task.GetNextSessionTask;
import com.obleno.common.task.GetRecommendLobbySessionListTask;
import com.obleno.common.task.GetRegularSessionTask;
import com.obleno.common.task.GetSessionInfoTask;
import com.obleno.common.task.GetTimeLineTask;
import com.obleno.common.task.GetTimeTask;
import com.obleno.common.task.GetVideoRecordTask;
import com.obleno.common.task.GetVideoUrlTask;
import com.obleno.common.task.GetVocabularyBankTask;
import com.obleno.common.task.GetVocabularyCountTask;
import com.obleno.common.task.GetVocabularyDiffTask;
import com.obleno.common.task.GreenDayAppConfigTask;
import com.obleno.common.task.MaterialMp3Task;
import com.obleno.common.task.ResetPasswordTask;
import com.obleno.common.task.SendVerificateCodeTask;
import com.obleno.common.task.SessionCancelClassTask;
import com.obleno.common.task.SessionGetPlanTask;
import com.obleno.common.task.SessionGetTimeTblTask;
import com.obleno.common.task.SessionReserveClassTask;
import com.obleno.common.task.SetFavoriteConsultantTask;
import com.obleno.common.task.SetRatingTask;
import com.obleno.common.task.SubmitHomeworkTask;
import com.obleno.common.task.TestErrReasonTask;
import com.obleno.common.task.TestPassTask;
import com.obleno.common.task.TutorMeetInitTask;
import com.obleno.common.task.TutorMeetLoginTask;
import com.obleno.common.task.VideoGetDetailTask;
import com.obleno.common.task.ViewVideoTask;
import com.obleno.common.task.VocabularyPreviewTask;
import com.tutortool.base.StatusCode;
import com.tutortool.connect.TaskListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MobileApi {
    /**
     * Fixed version label of this API layer, exposed as a public constant.
     */
    public static final String SDK_VERSION = "1.0.0";
    /**
     * Request ids: each method tags its task with one of these and also returns it, so a listener
     * shared by several calls can tell which request a success or failure belongs to. Some ids are
     * reused by more than one method, for example TASK_SESSION_RESERVE by both reserve methods and
     * TASK_SESSION_GET_PLAN by both plan queries, so an id names a kind of request rather than one
     * particular call.
     */
    public final static int TASK_POST_CONFIGURE = 999;
    public final static int TASK_INIT = 1;
    public final static int TASK_LOGIN = 10;
    public final static int TASK_ENTER_SESSIONROOM = 11;
    public final static int TASK_TUTORMEET_LOGIN = 12;
    public final static int TASK_GET_MATERIALS = 13;
    public final static int TASK_GET_CLASS_RATING = 14;
    public final static int TASK_SET_RATING = 15;
    public final static int TASK_VOCABULARY_PREVIEW = 16;
    public final static int TASK_GET_ATTEND_LIST_DATE = 17;
    public final static int TASK_GET_VIDEO_RECORD = 18;
    public final static int TASK_GET_FREE_VIDEO_CATEGORY = 19;
    public final static int TASK_GET_FREE_VIDEO_LIST = 20;
    public final static int TASK_SESSION_GET_PLAN = 21;
    public final static int TASK_SESSION_GET_TIME_TBL = 22;
    public final static int TASK_GET_SESSION_INFO = 23;
    public final static int TASK_GET_MATERIAL_INFO = 24;
    public final static int TASK_GET_CONSULTANT_INFO = 25;
    public final static int TASK_SET_FAVORITE_CONSULTANT = 26;
    public final static int TASK_TEST_ERR_REASON = 27;
    public final static int TASK_TEST_PASS = 28;
    public final static int TASK_GET_EVALUATION_LIST = 29;
    public final static int TASK_VIEW_VIDEO = 30;
    public final static int TASK_SESSION_RESERVE = 32;
    public final static int TASK_SESSION_CANCEL = 33;
    public final static int TASK_START = 34;
    public final static int TASK_GET_VIDEO_DETAIL = 35;
    public final static int TASK_CONFIG = 36;
    public final static int TASK_GET_TIME = 37;
    public final static int TASK_GET_NEXT_SESSION = 38;
    public final static int TASK_CHECK_NEWBIE_GIFT = 39;
    public final static int TASK_CHECK_IN = 40;
    public final static int TASK_TUTORMEET_INIT = 41;
    public final static int TASK_CUSTOMER_ATTEND = 42;
    public final static int TASK_ADD_VOCABULARY = 43;
    public final static int TASK_DELETE_VOCABULARY = 44;
    public final static int TASK_GET_VOCABULARY_COUNT = 45;
    public final static int TASK_GET_VOCABULARY_BANK = 46;
    public final static int TASK_GET_VOCABULARY_DIFF = 47;
    public final static int TASK_GET_HOMEWORK = 48;
    public final static int TASK_SUBMIT_HOMEWORK = 49;
    public final static int TASK_GET_CONSULTANT_FEEDBACK = 50;
    public final static int TASK_GET_RECOMMEND_LOBBY_SESSION_LIST = 51;
    public final static int TASK_GET_LEARN_RECORD = 52;
    public final static int TASK_GET_TIMELINE = 53;
    public final static int TASK_GET_MGM_INVITEE_LIST = 54;
    public final static int TASK_CHECK_CUSTOMER_TEST = 55;
    public final static int TASK_GET_NEW_FEATURE = 56;
    public final static int TASK_GET_VIDEO_URL = 57;
    /**
     * Values do not follow declaration order: the app-config ids sit at 100 to 102, while the
     * account group after them uses 63 to 68, so only distinctness per request kind matters.
     */
    public final static int TASK_GET_GREEN_DAY_APPCONFIG = 100;
    public final static int TASK_GET_ACTIVE_APPCONFIG = 101;
    public final static int TASK_ACTIVE_AGREEMENT = 102;
    public final static int TASK_REGISTER = 64;
    public final static int TASK_GET_VERIFY_CODE = 65;
    public final static int TASK_VERIFY_CODE = 66;
    public final static int TASK_CHECK_ACCOUNT_EXIST = 67;
    public final static int TASK_RESET_PASSWORD = 68;
    public final static int TASK_MATERIAL_MP3 = 71;
    public final static int TASK_CHECK_USER_EXIST = 63;
    public final static int TASK_GET_REGULAR_SESSION = 75;

    /**
     * Most recently started task. Every request method overwrites it before submitting, so with
     * several requests in flight, only the last one started is the one shutdownNow can cancel.
     */
    private HttpConnectTask nowTask;
    /**
     * Pool that every task runs on. shutdownNow replaces it with a new pool, so no code should
     * hold on to an old reference across a shutdown.
     */
    private ExecutorService limitExecutorService;
    /**
     * Application context taken in the constructor, so the process-wide singleton does not keep an
     * Activity alive; every task is constructed with it.
     */
    Context context;

    /**
     * Shared store for the user record, brand, stage flag, environment and device id. It is
     * public, so callers can also read and change it without going through this class.
     */
    public TutorSetting setting;

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile MobileApi instance = null;

    /**
     * Lazily creates the one instance with double-checked locking. The unsynchronized check keeps
     * later calls lock-free, and the second check inside the lock stops two racing threads from
     * both constructing. Only the first call's context is used and later arguments are ignored.
     * That first context must be non-null, because the constructor calls getApplicationContext on
     * it.
     */
    public static MobileApi getInstance(Context paramContext) {
        SDKLog.d("MobileApi", "getInstance");
        if (instance == null)
        {
            synchronized (MobileApi.class) {
                if (instance == null) {
                    instance = new MobileApi(paramContext);
                }
            }
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the object. It prepares the settings and
     * the pool before any request method can be reached.
     */
    private MobileApi(Context paramContext) {
        this.context = paramContext.getApplicationContext();
        setting = TutorSetting.getInstance(paramContext);

        initExecutor();
    }

    /**
     * Called from the constructor and again by shutdownNow, each time creating a new pool of at
     * most five workers. A sixth concurrent request waits in the pool's queue until a worker is
     * free.
     */
    private void initExecutor() {
        // 创建5个最大线程的线程池
        limitExecutorService = Executors.newFixedThreadPool(5);
    }

    /**
     * Stops the latest request and retires the current pool. cancel(true) is issued on the
     * caller's thread first, then the task's own shutdownNow runs on a separate thread. nowTask is
     * left pointing at the cancelled task, so calling this again targets that same task.
     */
    public void shutdownNow() {
        if (nowTask != null) {
            // Copied into a final local so the anonymous Runnable below can capture it.
            final HttpConnectTask cancelledTask = nowTask;
            cancelledTask.cancel(true);
            // The shutdown of the current task runs on a separate short-lived thread, so the
            // caller does not wait on it; that thread acts on the task taken when it is created.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    cancelledTask.shutdownNow();
                }
            }).start();
        }

        //shutdown() executing all tasks in the queue and the one in the current thread pool and then shut down the thread pool
        limitExecutorService.shutdown();

        // A shut-down ExecutorService rejects new work with RejectedExecutionException, so a fresh
        // pool is created here to let later request methods keep submitting.
        initExecutor();
    }

    /**
     * Returns the TutorSetting user record, or null when none is stored. The guarded request
     * methods test this same value before sending anything.
     */
    public UserDataBean.Data getUserInfo() {
        return setting.getUserInfo();
    }

    /**
     * Login state comes from UserDataUtils, which is a different source from the TutorSetting
     * record that logout clears and the request methods read.
     */
    public boolean isLogin() {
        return UserDataUtils.Companion.isLogin();
    }

    /**
     * Clears the TutorSetting user record. Afterwards startEnterTask, getSessionGetPlan,
     * getSessionGetTimeTbl and getRegularSession report missing user info instead of sending a
     * request.
     */
    public void logout() {
        setting.clearUserInfo();
    }

    /**
     * Stores the brand first and then recomputes the API host, so the host reflects the new brand.
     * init also reads the brand to pick the tracking host, so set the brand before calling init.
     */
    public void setBrandId(String paramBrandId) {
        setting.setBrandId(paramBrandId);
        setting.setMobApiHost();
    }

    public String getBrandId() {
        return setting.getBrandId();
    }

    /**
     * Same order as setBrandId: store the flag, then recompute the host from it. init also reads
     * this flag, so it should be set before init runs.
     */
    public void setIsStage(boolean paramBoolean) {
        setting.setIsStage(paramBoolean);
        setting.setMobApiHost();
    }

    /**
     * Only stores the environment value. Unlike the brand and stage setters, it does not call
     * setMobApiHost here.
     */
    public void setCurrentENV(int env) {
        setting.setCurrentENV(env);
    }

    public boolean isStage() {
        return setting.isStage();
    }

    /**
     * Configures the tracking library and records the device id, then reports success
     * synchronously with TASK_INIT and null data before returning. The listener must therefore be
     * non-null, and its callback runs on the caller's thread. No network task is started and
     * nowTask is left as it was.
     */
    public int init(TaskListener paramTaskListener, int ActivityStyle) {
        MobTrackApi mobtrack = MobTrackApi.getInstance(this.context);
        SDKLog.d("MobileApi", "mobTrackApi version is " + MobTrackApi.getVersion());

        // The host type is chosen from the stage flag first, then from the brand. Stage gives 4
        // whatever the brand is. Otherwise brand "2" or "4" gives 2, and any other brand,
        // including null, gives 1. Example: stage false with brand "4" leads to setHostType(2).
        if (isStage())
            mobtrack.setHostType(4);
        else if ("2".equals(getBrandId()) || "4".equals(getBrandId()))
            mobtrack.setHostType(2);
        else
            mobtrack.setHostType(1);

        // The tracking brand is the same stored brand used above, so a later setBrandId does not
        // reach the tracker until init runs again.
        mobtrack.setBrand(getBrandId());

        mobtrack.setUploadMsgLevel(4);
        mobtrack.setUiStyle(ActivityStyle);
        // Tracker logging follows SDKLog.enabled, so tracking logs are on exactly when this SDK's
        // own logs are.
        mobtrack.isShowLog(SDKLog.enabled);

        // The device id comes from DeviceUtils.getImei and is cached in TutorSetting. It is
        // refreshed only when init runs again.
        String deviceId = DeviceUtils.getImei(context);
        setting.setDeviceId(deviceId);

        paramTaskListener.onTaskSuccess(TASK_INIT, null, null);
        return TASK_INIT;
    }

    /**
     * Starts the session-room entry request with the stored client serial plus the given session,
     * invitee and lobby serials and begin time. With no stored user, it builds a missUserInfo
     * StatusCode and calls onTaskFailed synchronously instead. With a null listener as well,
     * nothing happens at all. In every case the method returns TASK_ENTER_SESSIONROOM, so the
     * return value does not show whether a request was sent.
     */
    public int startEnterTask(final TaskListener paramTaskListener, String paramSessionSn, String paramInviteeSn, String paramLobbySn, String paramBeginTime) {
        UserDataBean.Data data = setting.getUserInfo();

        if (data == null) {
            if (paramTaskListener != null) {
                StatusCode status = new StatusCode(context);
                status.missUserInfo();
                // The failure is delivered before this method returns, so the listener sees it
                // before the caller receives the id.
                paramTaskListener.onTaskFailed(TASK_ENTER_SESSIONROOM, status);
            }
        } else {
            EnterTask task = new EnterTask(context);
            // Recorded before submission, so shutdownNow can reach the task even while it is still
            // waiting in the pool queue.
            nowTask = task;
            task.setTaskId(TASK_ENTER_SESSIONROOM);
            task.setListener(paramTaskListener);
            task.setParams(data.getClientSn(), paramSessionSn, paramInviteeSn, paramLobbySn, paramBeginTime);
            task.executeOnExecutor(limitExecutorService);
        }
        return TASK_ENTER_SESSIONROOM;
    }

    /**
     * Submits the meeting login built from the given EnterData and TutorMeetInitData. Unlike
     * startEnterTask, it does not consult the stored user record.
     */
    public int tutorMeetLogin(TaskListener paramTaskListener, EnterData paramEnterData, TutorMeetInitData paramInitData) {
        TutorMeetLoginTask task = new TutorMeetLoginTask(context);
        nowTask = task;
        task.setTaskId(TASK_TUTORMEET_LOGIN);
        task.setListener(paramTaskListener);
        task.setParams(paramEnterData, paramInitData);
        task.executeOnExecutor(limitExecutorService);
        return TASK_TUTORMEET_LOGIN;
    }

    /**
     * From here on, each plain request method follows one sequence: create the task, record it in
     * nowTask, set its id, listener and parameters, submit it, and return the id. Here the
     * parameters are the material serial and the session period.
     */
    public int getMaterials(TaskListener paramTaskListener, String paramMaterialSn, int paramSessionPeriod) {
        GetMaterialsTask task = new GetMaterialsTask(context);
        nowTask = task;
        task.setTaskId(TASK_GET_MATERIALS);
        task.setListener(paramTaskListener);
        task.setParams(paramMaterialSn, paramSessionPeriod);
        task.executeOnExecutor(limitExecutorService);
        return TASK_GET_MATERIALS;
    }

    /**
     * Looks up the rating for one session serial. The result reaches the listener under
     * TASK_GET_CLASS_RATING.
     */
    public int getClassRating(TaskListener paramTaskListener, String paramSessionSn) {
        GetClassRatingTask task = new GetClassRatingTask(context);
        nowTask = task;
        task.setTaskId(TASK_GET_CLASS_RATING);
        task.setListener(paramTaskListener);
        task.setParams(paramSessionSn);
        task.executeOnExecutor(limitExecutorService);
        return TASK_GET_CLASS_RATING;
    }

    /**
     * Switches the task to POST before submitting. It carries the rating, suggestion, compliment
     * and contact flag for one session.
     */
    public int setRating(TaskListener paramTaskListener, String paramSessionSn, String paramRating, String paramSuggestion, String paramCompliment, boolean paramContactClient) {
        SetRatingTask task = new SetRatingTask(context);
        nowTask = task;
        task.setMethod(HttpConnectTask.METHOD_POST);
        task.setTaskId(TASK_SET_RATING);
        task.setListener(paramTaskListener);
        task.setParams(paramSessionSn, paramRating, paramSuggestion, paramCompliment, paramContactClient);
        task.executeOnExecutor(limitExecutorService);
        return TASK_SET_RATING;
    }

    /**
     * The word count is passed as a String, exactly as the caller gives it.
     */
    public int vocabularyPreview(TaskListener paramTaskListener, String paramMaterialSn, String paramWordCount) {
        VocabularyPreviewTask task = new VocabularyPreviewTask(context);
        nowTask = task;
        task.setTaskId(TASK_VOCABULARY_PREVIEW);
        task.setListener(paramTaskListener);
        task.setParams(paramMaterialSn, paramWordCount);
        task.executeOnExecutor(limitExecutorService);
        return TASK_VOCABULARY_PREVIEW;
    }

    /**
     * Takes no caller arguments, but setParams() is still called before the task is submitted.
     */
    public int getAttendListDate(TaskListener paramTaskListener) {
        GetAttendListTask task = new GetAttendListTask(context);
        nowTask = task;
        task.setTaskId(TASK_GET_ATTEND_LIST_DATE);
        task.setListener(paramTaskListener);
        task.setParams();
        task.executeOnExecutor(limitExecutorService);
        return TASK_GET_ATTEND_LIST_DATE;
    }

    /**
     * Convenience overload that always allows a cached result; it is the same as passing true to
     * the four-argument form.
     */
    public int getVideoRecord(TaskListener paramTaskListener, long paramStartYMD, long paramEndYMD) {
        return getVideoRecord(paramTaskListener, paramStartYMD, paramEndYMD, true);
    }

    /**
     * paramUseCache lets a caller force a fresh fetch by passing false. The date range is passed
     * through as two longs.
     */
    public int getVideoRecord(TaskListener paramTaskListener, long paramStartYMD, long paramEndYMD, boolean paramUseCache) {
        GetVideoRecordTask task = new GetVideoRecordTask(context);
        nowTask = task;
        task.setTaskId(TASK_GET_VIDEO_RECORD);
        task.setCacheUsed(paramUseCache);
        task.setListener(paramTaskListener);
        task.setParams(paramStartYMD, paramEndYMD);
        task.executeOnExecutor(limitExecutorService);
        return TASK_GET_VIDEO_RECORD;
    }

    /**
     * Fetches the video address for one session serial. No cache flag is set on this task.
     */
    public int getVideoUrl(TaskListener paramTaskListener, String paramSessionSn) {
        GetVideoUrlTask task = new GetVideoUrlTask(context);
        nowTask = task;
        task.setTaskId(TASK_GET_VIDEO_URL);
        task.setListener(paramTaskListener);
        task.setParams(paramSessionSn);
        task.executeOnExecutor(limitExecutorService);
        return TASK_GET_VIDEO_URL;
    }

    /**
     * Cache use is forced on, and the caller cannot turn it off. getMaterialInfo and
     * getConsultantInfo behave the same way.
     */
    public int getFreeVideoCategory(TaskListener paramTaskListener, int paramRatio) {
        GetFreeVideoCategoryTask task = new GetFreeVideoCategoryTask(context);
        nowTask = task;
        task.setTaskId(TASK_GET_FREE_VIDEO_CATEGORY);
        task.setCacheUsed(true);
        task.setListener(paramTaskListener);
        task.setParams(paramRatio);
        task.executeOnExecutor(limitExecutorService);
        return TASK_GET_FREE_VIDEO_CATEGORY;
    }

    /**
     * Category and user type are passed through unchanged.
     */
    public int getFreeVideoList(TaskListener paramTaskListener, int paramCategory, int paramUserType) {
        GetFreeVideoListTask task = new GetFreeVideoListTask(context);
        nowTask = task;
        task.setTaskId(TASK_GET_FREE_VIDEO_LIST);
        task.setListener(paramTaskListener);
        task.setParams(paramCategory, paramUserType);
        task.executeOnExecutor(limitExecutorService);
        return TASK_GET_FREE_VIDEO_LIST;
    }

    /**
     * Needs the stored user record for the client serial and token. A missing record is reported
     * to the listener as a TASK_SESSION_GET_PLAN failure and no request is sent.
     * getSessionGetPlanWithInquire reads the same record without this check.
     */
    public int getSessionGetPlan(TaskListener paramTaskListener, long paramBeginYMD, long paramEndYMD) {
        UserDataBean.Data data = setting.getUserInfo();
        if (data == null) {
            if (paramTaskListener != null) {
                StatusCode status = new StatusCode(context);
                status.missUserInfo();
                paramTaskListener.onTaskFailed(TASK_SESSION_GET_PLAN, status);
            }
        } else {
            SessionGetPlanTask task = new SessionGetPlanTask(context);
            nowTask = task;
            task.setTaskId(TASK_SESSION_GET_PLAN);
            task.setListener(paramTaskListener);
            task.setParams(data.getClientSn(), paramBeginYMD, paramEndYMD, data.getToken());
            task.executeOnExecutor(limitExecutorService);
        }
        return TASK_SESSION_GET_PLAN;
    }

    /**
     * Same guard as getSessionGetPlan. When a user is stored, it sends the client serial, session
     * type, begin, end and token.
     */
    public int getSessionGetTimeTbl(TaskListener paramTaskListener, int paramSessionType, long paramBegin, long paramEnd) {
        UserDataBean.Data data = setting.getUserInfo();

        if (data == null) {
            if (paramTaskListener != null) {
                StatusCode status = new StatusCode(context);
                status.missUserInfo();
                paramTaskListener.onTaskFailed(TASK_SESSION_GET_TIME_TBL, status);
            }
        } else {
            SessionGetTimeTblTask task = new SessionGetTimeTblTask(context);
            nowTask = task;
            task.setTaskId(TASK_SESSION_GET_TIME_TBL);
            task.setListener(paramTaskListener);
            task.setParams(data.getClientSn(), paramSessionType, paramBegin, paramEnd, data.getToken());
            task.executeOnExecutor(limitExecutorService);
        }
        return TASK_SESSION_GET_TIME_TBL;
    }

    /**
     * Here the caller decides about caching, unlike getMaterialInfo, which always allows it.
     */
    public int getSessionInfo(TaskListener paramTaskListener, String paramSessionSn, boolean paramCacheUsed) {
        GetSessionInfoTask task = new GetSessionInfoTask(context);
        nowTask = task;
        task.setTaskId(TASK_GET_SESSION_INFO);
        task.setCacheUsed(paramCacheUsed);
        task.setListener(paramTaskListener);
        task.setParams(paramSessionSn);
        task.executeOnExecutor(limitExecutorService);
        return TASK_GET_SESSION_INFO;
    }

    public int getMaterialInfo(TaskListener paramTaskListener, String paramMaterialSn) {
        GetMaterialInfoTask task = new GetMaterialInfoTask(context);
        nowTask = task;
        task.setTaskId(TASK_GET_MATERIAL_INFO);
        task.setCacheUsed(true);
        task.setListener(paramTaskListener);
        task.setParams(paramMaterialSn);
        task.executeOnExecutor(limitExecutorService);
        return TASK_GET_MATERIAL_INFO;
    }

    public int getConsultantInfo(TaskListener paramTaskListener, String paramConsultantSn) {
        GetConsultantInfoTask task = new GetConsultantInfoTask(context);
        nowTask = task;
        task.setTaskId(TASK_GET_CONSULTANT_INFO);
        task.setCacheUsed(true);
        task.setListener(paramTaskListener);
        task.setParams(paramConsultantSn);
        task.executeOnExecutor(limitExecutorService);
        return TASK_GET_CONSULTANT_INFO;
    }

    /**
     * paramAction is passed through unchanged; what its values mean is left to the task.
     */
    public int setFavoriteConsultant(TaskListener paramTaskListener, String paramConsultantSn, int paramAction) {
        SetFavoriteConsultantTask task = new SetFavoriteConsultantTask(context);
        nowTask = task;
        task.setTaskId(TASK_SET_FAVORITE_CONSULTANT);
        task.setListener(paramTaskListener);
        task.setParams(paramConsultantSn, paramAction);
        task.executeOnExecutor(limitExecutorService);
        return TASK_SET_FAVORITE_CONSULTANT;
    }

    /**
     * Sends the test status, the headset and microphone reason codes, and the app version as
     * given.
     */
    public int testErrReason(TaskListener paramTaskListener, int paramStatus, int paramHeadsetReason,
                             int paramMicReason, String paramAppVersion) {
        TestErrReasonTask task = new TestErrReasonTask(context);
        nowTask = task;
        task.setTaskId(TASK_TEST_ERR_REASON);
        task.setListener(paramTaskListener);
        task.setParams(paramStatus, paramHeadsetReason, paramMicReason, paramAppVersion);
        task.executeOnExecutor(limitExecutorService);
        return TASK_TEST_ERR_REASON;
    }

    /**
     * Sends the measured headset and microphone volumes with the app version.
     */
    public int testPass(TaskListener paramTaskListener, int paramHeadsetVol, int paramMicVol, String paramAppVersion) {
        TestPassTask task = new TestPassTask(context);
        nowTask = task;
        task.setTaskId(TASK_TEST_PASS);
        task.setListener(paramTaskListener);
        task.setParams(paramHeadsetVol, paramMicVol, paramAppVersion);
        task.executeOnExecutor(limitExecutorService);
        return TASK_TEST_PASS;
    }

    /**
     * Evaluation list over a begin/end range, with caching chosen by the caller.
     */
    public int getEvaluationList(TaskListener paramTaskListener, long paramBegin, long paramEnd, boolean paramCacheUsed) {
        GetEvaluationListTask task = new GetEvaluationListTask(context);
        nowTask = task;
        task.setTaskId(TASK_GET_EVALUATION_LIST);
        task.setCacheUsed(paramCacheUsed);
        task.setListener(paramTaskListener);
        task.setParams(paramBegin, paramEnd);
        task.executeOnExecutor(limitExecutorService);
        return TASK_GET_EVALUATION_LIST;
    }

    /**
     * Passes the session and material serials, the file number and the video brand straight to the
     * task.
     */
    public int viewVideo(TaskListener paramTaskListener, String paramSessionSn, String paramMaterialSn, int paramFileSn, String paramVideoBrand) {
        ViewVideoTask task = new ViewVideoTask(context);
        nowTask = task;
        task.setTaskId(TASK_VIEW_VIDEO);
        task.setListener(paramTaskListener);
        task.setParams(paramSessionSn, paramMaterialSn, paramFileSn, paramVideoBrand);
        task.executeOnExecutor(limitExecutorService);
        return TASK_VIEW_VIDEO;
    }

    /**
     * Looks up one video by its file name.
     */
    public int getVideoDetail(TaskListener paramTaskListener, String paramFileName) {
        VideoGetDetailTask task = new VideoGetDetailTask(context);
        nowTask = task;
        task.setTaskId(TASK_GET_VIDEO_DETAIL);
        task.setListener(paramTaskListener);
        task.setParams(paramFileName);
        task.executeOnExecutor(limitExecutorService);
        return TASK_GET_VIDEO_DETAIL;
    }

    /**
     * Builds the request body from the stored client serial and the given list through
     * ClassReserveCancelData, and passes the token separately. getUserInfo is dereferenced without
     * a null check. With no stored user, a NullPointerException is thrown on the caller's thread
     * before submission, after nowTask has already been set to the new task.
     */
    public int getTaskSessionReserve(TaskListener paramTaskListener, List<SubscribeClassInfoData> paramReserveClassInfoDatas) {
        SessionReserveClassTask task = new SessionReserveClassTask(context);
        nowTask = task;
        task.setTaskId(TASK_SESSION_RESERVE);
        task.setListener(paramTaskListener);
        task.setParams(ClassReserveCancelData.getReserveClassListString(getUserInfo().getClientSn(), paramReserveClassInfoDatas), getUserInfo().getToken());
        task.executeOnExecutor(limitExecutorService);
        return TASK_SESSION_RESERVE;
    }

    /**
     * Differs from getTaskSessionReserve only in the ClassReserveCancelData helper that builds the
     * list string. Both report as TASK_SESSION_RESERVE, so a listener cannot tell the two apart by
     * id.
     */
    public int getTaskSessionRightNowReserve(TaskListener paramTaskListener, List<SubscribeClassInfoData> paramReserveClassInfoDatas) {
        SessionReserveClassTask task = new SessionReserveClassTask(context);
        nowTask = task;
        task.setTaskId(TASK_SESSION_RESERVE);
        task.setListener(paramTaskListener);
        task.setParams(ClassReserveCancelData.getReserveRightNowClassListString(getUserInfo().getClientSn(), paramReserveClassInfoDatas), getUserInfo().getToken());
        task.executeOnExecutor(limitExecutorService);
        return TASK_SESSION_RESERVE;
    }

    /**
     * Cancellation counterpart that takes SessionInfoData items. It has the same stored-user
     * requirement as the reserve methods.
     */
    public int getTaskSessionCancel(TaskListener paramTaskListener, List<SessionInfoData> paramCancelClassInfoDatas) {
        SessionCancelClassTask task = new SessionCancelClassTask(context);
        nowTask = task;
        task.setTaskId(TASK_SESSION_CANCEL);
        task.setListener(paramTaskListener);
        task.setParams(ClassReserveCancelData.getCancelClassListString(getUserInfo().getClientSn(), paramCancelClassInfoDatas), getUserInfo().getToken());
        task.executeOnExecutor(limitExecutorService);
        return TASK_SESSION_CANCEL;
    }

    /**
     * Takes no caller arguments; setParams() is called with none.
     */
    public int getTime(TaskListener paramTaskListener) {
        GetTimeTask task = new GetTimeTask(context);
        nowTask = task;
        task.setTaskId(TASK_GET_TIME);
        task.setListener(paramTaskListener);
        task.setParams();
        task.executeOnExecutor(limitExecutorService);
        return TASK_GET_TIME;
    }

    /**
     * Takes no caller arguments; the result arrives under TASK_GET_NEXT_SESSION.
     */
    public int getNextSession(TaskListener paramTaskListener) {
        GetNextSessionTask task = new GetNextSessionTask(context);
        nowTask = task;
        task.setTaskId(TASK_GET_NEXT_SESSION);
        task.setListener(paramTaskListener);
        task.setParams();
        task.executeOnExecutor(limitExecutorService);
        return TASK_GET_NEXT_SESSION;
    }

    /**
     * The device type is passed through unchanged.
     */
    public int getTaskCheckNewbieGift(TaskListener paramTaskListener, int deviceType) {
        CheckNewbieGiftTask task = new CheckNewbieGiftTask(context);
        nowTask = task;
        task.setTaskId(TASK_CHECK_NEWBIE_GIFT);
        task.setListener(paramTaskListener);
        task.setParams(deviceType);
        task.executeOnExecutor(limitExecutorService);
        return TASK_CHECK_NEWBIE_GIFT;
    }

    /**
     * The list of vocabulary serials is handed to the task as given. deleteVocabulary below takes
     * the same form of list.
     */
    public int addVocabulary(TaskListener paramTaskListener, ArrayList<String> vocabularySnList) {
        AddVocabularyTask task = new AddVocabularyTask(context);
        nowTask = task;
        task.setTaskId(TASK_ADD_VOCABULARY);
        task.setListener(paramTaskListener);
        task.setParams(vocabularySnList);
        task.executeOnExecutor(limitExecutorService);
        return TASK_ADD_VOCABULARY;
    }

    public int deleteVocabulary(TaskListener paramTaskListener, ArrayList<String> vocabularySnList) {
        DeleteVocabularyTask task = new DeleteVocabularyTask(context);
        nowTask = task;
        task.setTaskId(TASK_DELETE_VOCABULARY);
        task.setListener(paramTaskListener);
        task.setParams(vocabularySnList);
        task.executeOnExecutor(limitExecutorService);
        return TASK_DELETE_VOCABULARY;
    }

    /**
     * Takes no caller arguments; it returns TASK_GET_VOCABULARY_COUNT.
     */
    public int getVocabularyCount(TaskListener paramTaskListener) {
        GetVocabularyCountTask task = new GetVocabularyCountTask(context);
        nowTask = task;
        task.setTaskId(TASK_GET_VOCABULARY_COUNT);
        task.setListener(paramTaskListener);
        task.setParams();
        task.executeOnExecutor(limitExecutorService);
        return TASK_GET_VOCABULARY_COUNT;
    }

    /**
     * Paging request: word count per page, page index and type, all passed through unchanged.
     */
    public int getVocabularyBank(TaskListener paramTaskListener, int wordCount, int pageIndex,int type) {
        GetVocabularyBankTask task = new GetVocabularyBankTask(context);
        nowTask = task;
        task.setTaskId(TASK_GET_VOCABULARY_BANK);
        task.setListener(paramTaskListener);
        task.setParams(wordCount, pageIndex,type);
        task.executeOnExecutor(limitExecutorService);
        return TASK_GET_VOCABULARY_BANK;
    }

    /**
     * Two timestamps bound the range; they are passed as given.
     */
    public int getVocabularyDiff(TaskListener paramTaskListener, long beginDateTimestamp, long endDateTimestamp) {
        GetVocabularyDiffTask task = new GetVocabularyDiffTask(context);
        nowTask = task;
        task.setTaskId(TASK_GET_VOCABULARY_DIFF);
        task.setListener(paramTaskListener);
        task.setParams(beginDateTimestamp, endDateTimestamp);
        task.executeOnExecutor(limitExecutorService);
        return TASK_GET_VOCABULARY_DIFF;
    }

    /**
     * Fetches homework for one session serial.
     */
    public int getHomework(TaskListener paramTaskListener, String sessionSn) {
        GetHomeworkTask task = new GetHomeworkTask(context);
        nowTask = task;
        task.setTaskId(TASK_GET_HOMEWORK);
        task.setListener(paramTaskListener);
        task.setParams(sessionSn);
        task.executeOnExecutor(limitExecutorService);
        return TASK_GET_HOMEWORK;
    }

    /**
     * Sent as POST with the homework serial and the questions string.
     */
    public int submitHomework(TaskListener paramTaskListener, String homeworkSn, String questions) {
        SubmitHomeworkTask task = new SubmitHomeworkTask(context);
        nowTask = task;
        task.setTaskId(TASK_SUBMIT_HOMEWORK);
        task.setMethod(HttpConnectTask.METHOD_POST);
        task.setListener(paramTaskListener);
        task.setParams(homeworkSn, questions);
        task.executeOnExecutor(limitExecutorService);
        return TASK_SUBMIT_HOMEWORK;
    }

    /**
     * Also sent as POST, with only the session serial as its parameter.
     */
    public int getConsultantFeedback(TaskListener paramTaskListener, String sessionSn) {
        GetConsultantFeedbackTask task = new GetConsultantFeedbackTask(context);
        nowTask = task;
        task.setTaskId(TASK_GET_CONSULTANT_FEEDBACK);
        task.setMethod(HttpConnectTask.METHOD_POST);
        task.setListener(paramTaskListener);
        task.setParams(sessionSn);
        task.executeOnExecutor(limitExecutorService);
        return TASK_GET_CONSULTANT_FEEDBACK;
    }

    /**
     * Check-in for one session serial. Its parameters are set before the id and listener, but
     * still before submission.
     */
    public int checkin(TaskListener paramTaskListener, String paramSessionSn) {
        CheckinTask task = new CheckinTask(context);
        nowTask = task;
        task.setParams(paramSessionSn);
        task.setTaskId(TASK_CHECK_IN);
        task.setListener(paramTaskListener);
        task.executeOnExecutor(limitExecutorService);
        return TASK_CHECK_IN;
    }

    /**
     * Same shape as checkin, reported under TASK_CUSTOMER_ATTEND.
     */
    public int customerAttend(TaskListener paramTaskListener, String paramSessionSn) {
        CustomerAttend task = new CustomerAttend(context);
        nowTask = task;
        task.setParams(paramSessionSn);
        task.setTaskId(TASK_CUSTOMER_ATTEND);
        task.setListener(paramTaskListener);
        task.executeOnExecutor(limitExecutorService);
        return TASK_CUSTOMER_ATTEND;
    }

    /**
     * No setParams call at all; the task is submitted with only its id and listener.
     */
    public int tutorMeetInit(TaskListener paramTaskListener) {
        TutorMeetInitTask task = new TutorMeetInitTask(context);
        nowTask = task;
        task.setTaskId(TASK_TUTORMEET_INIT);
        task.setListener(paramTaskListener);
        task.executeOnExecutor(limitExecutorService);
        return TASK_TUTORMEET_INIT;
    }

    /**
     * The method is set to GET explicitly. It carries two timestamps and a session type.
     */
    public int getTimeLine(TaskListener paramTaskListener, long beginDateTimestamp, long endDateTimestamp, int sessionType) {
        GetTimeLineTask task = new GetTimeLineTask(context);
        nowTask = task;
        task.setTaskId(TASK_GET_TIMELINE);
        task.setMethod(HttpConnectTask.METHOD_GET);
        task.setListener(paramTaskListener);
        task.setParams(beginDateTimestamp, endDateTimestamp, sessionType);
        task.executeOnExecutor(limitExecutorService);
        return TASK_GET_TIMELINE;
    }

    /**
     * Variant of getSessionGetPlan that adds sort and inquire flags but has no stored-user guard.
     * The record must exist, or getUserInfo().getClientSn() throws NullPointerException before
     * submission. It reports under the same TASK_SESSION_GET_PLAN id.
     */
    public int getSessionGetPlanWithInquire(TaskListener paramTaskListener, long paramBeginYMD, long paramEndYMD, int isDesc, int inquire) {
        SessionGetPlanTask task = new SessionGetPlanTask(context);
        nowTask = task;
        task.setTaskId(TASK_SESSION_GET_PLAN);
        task.setListener(paramTaskListener);
        task.setParams(getUserInfo().getClientSn(), paramBeginYMD, paramEndYMD, getUserInfo().getToken(), isDesc, inquire);
        task.executeOnExecutor(limitExecutorService);

        return TASK_SESSION_GET_PLAN;
    }

    /**
     * Puts the token before the client serial in its parameters, the reverse of the plan calls. It
     * requires a stored user.
     */
    public int getRecommendLobbySessionList(TaskListener paramTaskListener, int inquire) {
        GetRecommendLobbySessionListTask task = new GetRecommendLobbySessionListTask(context);
        nowTask = task;
        task.setTaskId(TASK_GET_RECOMMEND_LOBBY_SESSION_LIST);
        task.setListener(paramTaskListener);
        task.setParams(getUserInfo().getToken(), getUserInfo().getClientSn(), inquire);
        task.executeOnExecutor(limitExecutorService);
        return TASK_GET_RECOMMEND_LOBBY_SESSION_LIST;
    }

    /**
     * Learning record over a timestamp range, using the stored token and client serial.
     */
    public int getLearnRecord(TaskListener paramTaskListener, long beginDateTimestamp, long endDateTimestamp, int inquire) {
        GetLearnRecord task = new GetLearnRecord(context);
        nowTask = task;
        task.setTaskId(TASK_GET_LEARN_RECORD);
        task.setListener(paramTaskListener);
        task.setParams(getUserInfo().getToken(), getUserInfo().getClientSn(), beginDateTimestamp, endDateTimestamp, inquire);
        task.executeOnExecutor(limitExecutorService);
        return TASK_GET_LEARN_RECORD;
    }

    /**
     * Same task and id as getLearnRecord, but without a range, so a listener sees both under
     * TASK_GET_LEARN_RECORD.
     */
    public int getLearnRecordWithoutTimeArgs(TaskListener paramTaskListener, int inquire) {
        GetLearnRecord task = new GetLearnRecord(context);
        nowTask = task;
        task.setTaskId(TASK_GET_LEARN_RECORD);
        task.setListener(paramTaskListener);
        task.setParams(getUserInfo().getToken(), getUserInfo().getClientSn(), inquire);
        task.executeOnExecutor(limitExecutorService);
        return TASK_GET_LEARN_RECORD;
    }

    /**
     * Passes the context into the task's parameters as well as its constructor.
     */
    public int getGreenDayAppConfig(TaskListener paramTaskListener, String paramVersion) {
        GreenDayAppConfigTask task = new GreenDayAppConfigTask(context);
        nowTask = task;
        task.setTaskId(TASK_GET_GREEN_DAY_APPCONFIG);
        task.setListener(paramTaskListener);
        task.setParams(context, paramVersion);
        task.executeOnExecutor(limitExecutorService);
        return TASK_GET_GREEN_DAY_APPCONFIG;
    }

    /**
     * Brand-specific variant taking an explicit brand id instead of relying on the stored one. It
     * shares TASK_GET_GREEN_DAY_APPCONFIG with the method above.
     */
    public int getGreenDayAppConfigBrandId(TaskListener paramTaskListener, String paramVersion, String paramBrandId) {
        GreenDayAppConfigTask task = new GreenDayAppConfigTask(context);
        nowTask = task;
        task.setTaskId(TASK_GET_GREEN_DAY_APPCONFIG);
        task.setListener(paramTaskListener);
        task.setParams(context, paramVersion, paramBrandId);
        task.executeOnExecutor(limitExecutorService);
        return TASK_GET_GREEN_DAY_APPCONFIG;
    }

    /**
     * Takes no caller arguments; setParams() is called with none.
     */
    public int getMGMInviteeClassList(TaskListener paramTaskListener) {
        GetMgmInviteeClassListTask task = new GetMgmInviteeClassListTask(context);
        nowTask = task;
        task.setTaskId(TASK_GET_MGM_INVITEE_LIST);
        task.setListener(paramTaskListener);
        task.setParams();
        task.executeOnExecutor(limitExecutorService);
        return TASK_GET_MGM_INVITEE_LIST;
    }

    /**
     * Sends the stored token and client serial, so a stored user is required.
     */
    public int checkCustomerTest(TaskListener paramTaskListener) {
        CheckCustomerTestTask task = new CheckCustomerTestTask(context);
        nowTask = task;
        task.setTaskId(TASK_CHECK_CUSTOMER_TEST);
        task.setListener(paramTaskListener);
        task.setParams(getUserInfo().getToken(), getUserInfo().getClientSn());
        task.executeOnExecutor(limitExecutorService);
        return TASK_CHECK_CUSTOMER_TEST;
    }

    /**
     * Takes no caller arguments; setParams() is called with none.
     */
    public int getNewFeature(TaskListener paramTaskListener) {
        GetNewFeatureTask task = new GetNewFeatureTask(context);
        nowTask = task;
        task.setTaskId(TASK_GET_NEW_FEATURE);
        task.setListener(paramTaskListener);
        task.setParams();
        task.executeOnExecutor(limitExecutorService);
        return TASK_GET_NEW_FEATURE;
    }

    //Appconfig
    public int getActiveConfig(TaskListener paramTaskListener,String paramAppVersion,int paramClientStatus) {

        GetActivityTask task = new GetActivityTask(context);
        nowTask = task;
        task.setTaskId(TASK_GET_ACTIVE_APPCONFIG);
        task.setListener(paramTaskListener);
        task.setParams(paramAppVersion,paramClientStatus);
        task.executeOnExecutor(limitExecutorService);
        return TASK_GET_ACTIVE_APPCONFIG;
    }

    /**
     * Shorthand that passes 0 for both the activity type and the activity id.
     */
    public int activeAgreementConfig(TaskListener paramTaskListener,String paramActiveNoticeNo) {
        return activeAgreementConfig(paramTaskListener,paramActiveNoticeNo,0,0);
    }

    public int activeAgreementConfig(TaskListener paramTaskListener,String paramActiveNoticeNo,int paramActivityType,int paramActivityId) {

        ActiveAgreementTask task = new ActiveAgreementTask(context);
        nowTask = task;
        task.setTaskId(TASK_ACTIVE_AGREEMENT);
        task.setListener(paramTaskListener);
        task.setParams(paramActiveNoticeNo,paramActivityType,paramActivityId);
        task.executeOnExecutor(limitExecutorService);
        return TASK_ACTIVE_AGREEMENT;
    }

    /**
     * Registration uses the RegisterBody as built by the caller and needs no stored user. It is
     * submitted through execute with the pool as its argument.
     */
    public int register(TaskListener taskListener, RegisterBody registerBody) {

        RegisterTask task = new RegisterTask(context);
        nowTask = task;
        task.setTaskId(TASK_REGISTER);
        task.setListener(taskListener);
        task.setParams(registerBody);
        task.execute(limitExecutorService);
        return TASK_REGISTER;
    }

    /**
     * Requests a verification code for the given mobile number, country, code type and email.
     */
    public int getVerifyCode(TaskListener taskListener, String mobile, String country, int codeType, String email) {
        SendVerificateCodeTask task = new SendVerificateCodeTask(context);
        nowTask = task;
        task.setTaskId(TASK_GET_VERIFY_CODE);
        task.setListener(taskListener);
        task.setParams(mobile, country, codeType, email);
        task.execute(limitExecutorService);
        return TASK_GET_VERIFY_CODE;
    }

    /**
     * Checks a code against the given SMS token id and type.
     */
    public int verifyCode(TaskListener taskListener, String SMSTokenID, String verifyCode, int type) {
        CheckVerificateCodeTask task = new CheckVerificateCodeTask(context);
        nowTask = task;
        task.setTaskId(TASK_REGISTER);
        task.setListener(taskListener);
        task.setParams(SMSTokenID, verifyCode, type);
        task.execute(limitExecutorService);
        return TASK_REGISTER;
    }

    /**
     * Asks whether an account exists for the given email and phone.
     */
    public int checkAccountExist(TaskListener taskListener, String email, String phone) {
        CheckAccountExistTask task = new CheckAccountExistTask(context);
        nowTask = task;
        task.setTaskId(TASK_CHECK_ACCOUNT_EXIST);
        task.setListener(taskListener);
        task.setParams(email, phone);
        task.execute(limitExecutorService);
        return TASK_CHECK_ACCOUNT_EXIST;
    }

    /**
     * The client serial comes from the caller rather than from the stored user record, so this can
     * run without a login.
     */
    public int resetPassword(TaskListener taskListener, String clientSn, String password, String verifyCode) {
        ResetPasswordTask task = new ResetPasswordTask(context);
        nowTask = task;
        task.setTaskId(TASK_RESET_PASSWORD);
        task.setListener(taskListener);
        task.setParams(clientSn, password, verifyCode);
        task.execute(limitExecutorService);
        return TASK_RESET_PASSWORD;
    }

    /**
     * The MaterialMp3Post is handed to the task as given.
     */
    public int getMaterialMp3(TaskListener taskListener, MaterialMp3Post materialMp3Post) {
        MaterialMp3Task task = new MaterialMp3Task(context);
        nowTask = task;
        task.setTaskId(TASK_MATERIAL_MP3);
        task.setListener(taskListener);
        task.setParams(materialMp3Post);
        task.execute(limitExecutorService);
        return TASK_MATERIAL_MP3;
    }

    /**
     * Guarded like getSessionGetPlan: it sends the client serial, token, date string and session
     * type. With no user record, it fails synchronously under TASK_GET_REGULAR_SESSION and nothing
     * is submitted.
     */
    public int getRegularSession(TaskListener listener, String date, int sessionType) {
        UserDataBean.Data data = setting.getUserInfo();

        if (data == null) {
            if (listener != null) {
                StatusCode status = new StatusCode(context);
                status.missUserInfo();
                listener.onTaskFailed(TASK_GET_REGULAR_SESSION, status);
            }
        } else {
            GetRegularSessionTask task = new GetRegularSessionTask(context);
            nowTask = task;
            task.setTaskId(TASK_GET_REGULAR_SESSION);
            task.setListener(listener);
            task.setParams(data.getClientSn(), data.getToken(), date, sessionType);
            task.executeOnExecutor(limitExecutorService);
        }
        return TASK_GET_REGULAR_SESSION;
    }

}
