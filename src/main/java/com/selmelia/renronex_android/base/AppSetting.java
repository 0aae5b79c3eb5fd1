/*
 * Keeps app-wide and per-user preferences in memory as a lazily created singleton, loading them
 * from the key-value storage provided by SettingConstants and writing them back in saveData.
 * getInstance builds the object once from the application context and runs init, which reads each
 * stored value with its default. Later getInstance calls re-run only initTutorSetting, so the
 * per-user notification flags, device test status and vocabulary time follow whichever user
 * TutorSetting now reports, and the push channel keys follow its brand and stage. Setters change
 * only the in-memory fields, so a change reaches storage only when saveData (or logout, which
 * resets and then saves) is called. Per-user values use keys prefixed by the client serial number
 * and an underscore, while the rest use fixed keys shared by all users.
 */
package com.selmelia.renronex_android.base;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selmelia.business.databean.startup.TutorConfig;
import com.selmelia.business.module.login.UserDataUtils;
import com.renronex.utils.SettingConstants;
import com.obleno.common.TutorSetting;
import com.obleno.common.data.InviteeSessionInfoData;
import com.obleno.common.data.SessionTypeData;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AppSetting extends SettingConstants {
    private final String TAG = "AppSetting";
    /**
     * Volatile so that a thread reading it outside the lock in getInstance sees a fully built
     * object; getInstance assigns it only after init has finished.
     */
    private static volatile AppSetting instance = null;
    /**
     * Refreshed on every initTutorSetting call; getClassTypeName falls back to its config when
     * configData is null.
     */
    private TutorSetting tutorSetting;
    // 限制次數，在 logout 時歸零
    private static final int COUNT_FOR_SHOW_LOCAL_CALENDAR_REMINDER = 2;

    /**
     * Per-user reminder switches for the four lead times, read and saved under the
     * client-serial-number prefix with true as the stored default, and put back to true by logout.
     */
    private boolean notifyFiveHour;
    private boolean notifyOneHour;
    private boolean notifyFifteenMin;
    private boolean notifySixtyFiveMin;

    /**
     * Read with NOTIFICATION_ID as the default and set back to it on logout.
     */
    private int notifyId;

    public static final int NOTIFICATION_ID = 19002;

    /**
     * Read per user with TEST_STATUS_NOT_FINISHED as the default; logout leaves it unchanged.
     */
    private int deviceTestStatus;

    public static final int TEST_STATUS_NOT_FINISHED = 0;
    public static final int TEST_STATUS_SUCCEED = 1;
    public static final int TEST_STATUS_FAILED = 2;

    /**
     * Per-user value, 0 when nothing is stored and reset to 0 on logout.
     */
    private long vocabularyBankTime;

    //SelmeLia 5小時、1小時、15分、65分鐘開課前推播Channel key
    public static final String CHANNEL_KEY_FIVE_HOUR_TUTOR_STAGE = "YOUR_CHANNEL_KEY_FIVE_HOUR_TUTOR_STAGE";
    public static final String CHANNEL_KEY_FIVE_HOUR_TUTOR_PRODUCTION = "YOUR_CHANNEL_KEY_FIVE_HOUR_TUTOR_PRODUCTION";
    public static final String CHANNEL_KEY_ONE_HOUR_TUTOR_STAGE = "YOUR_CHANNEL_KEY_ONE_HOUR_TUTOR_STAGE";
    public static final String CHANNEL_KEY_ONE_HOUR_TUTOR_PRODUCTION = "YOUR_CHANNEL_KEY_ONE_HOUR_TUTOR_PRODUCTION";
    public static final String CHANNEL_KEY_FIFTEEN_MIN_TUTOR_STAGE = "YOUR_CHANNEL_KEY_FIFTEEN_MIN_TUTOR_STAGE";
    public static final String CHANNEL_KEY_FIFTEEN_MIN_TUTOR_PRODUCTION = "YOUR_CHANNEL_KEY_FIFTEEN_MIN_TUTOR_PRODUCTION";
    public static final String CHANNEL_KEY_SIXTY_FIVE_MIN_TUTOR_STAGE = "YOUR_CHANNEL_KEY_SIXTY_FIVE_MIN_TUTOR_STAGE";
    public static final String CHANNEL_KEY_SIXTY_FIVE_MIN_TUTOR_PRODUCTION = "YOUR_CHANNEL_KEY_SIXTY_FIVE_MIN_TUTOR_PRODUCTION";
    //RalbeVo 5小時、1小時、15分、65分鐘開課前推播Channel key
    public static final String CHANNEL_KEY_FIVE_HOUR_VIP_STAGE = "YOUR_CHANNEL_KEY_FIVE_HOUR_VIP_STAGE";
    public static final String CHANNEL_KEY_FIVE_HOUR_VIP_PRODUCTION = "YOUR_CHANNEL_KEY_FIVE_HOUR_VIP_PRODUCTION";
    public static final String CHANNEL_KEY_ONE_HOUR_VIP_STAGE = "YOUR_CHANNEL_KEY_ONE_HOUR_VIP_STAGE";
    public static final String CHANNEL_KEY_ONE_HOUR_VIP_PRODUCTION = "YOUR_CHANNEL_KEY_ONE_HOUR_VIP_PRODUCTION";
    public static final String CHANNEL_KEY_FIFTEEN_MIN_VIP_STAGE = "YOUR_CHANNEL_KEY_FIFTEEN_MIN_VIP_STAGE";
    public static final String CHANNEL_KEY_FIFTEEN_MIN_VIP_PRODUCTION = "YOUR_CHANNEL_KEY_FIFTEEN_MIN_VIP_PRODUCTION";
    public static final String CHANNEL_KEY_SIXTY_FIVE_MIN_VIP_STAGE = "YOUR_CHANNEL_KEY_SIXTY_FIVE_MIN_VIP_STAGE";
    public static final String CHANNEL_KEY_SIXTY_FIVE_MIN_VIP_PRODUCTION = "YOUR_CHANNEL_KEY_SIXTY_FIVE_MIN_VIP_PRODUCTION";

    //RalbeVo JP 5小時、1小時、15分鐘開課前推播Channel key
    public static final String CHANNEL_KEY_FIVE_HOUR_VIP_JP = "YOUR_CHANNEL_KEY_FIVE_HOUR_VIP_JP";
    public static final String CHANNEL_KEY_ONE_HOUR_VIP_JP = "YOUR_CHANNEL_KEY_ONE_HOUR_VIP_JP";
    public static final String CHANNEL_KEY_FIFTEEN_MIN_VIP_JP = "YOUR_CHANNEL_KEY_FIFTEEN_MIN_VIP_JP";
    public static final String CHANNEL_KEY_SIXTY_FIVE_MIN_VIP_JP = "";

    //5小時、1小時、15分、65分鐘開課前推播Channel key
    private String channelKeyFiveHour;
    /**
     * These four keys are never read from or written to storage; initTutorSetting fills them from
     * the brand and stage each time it runs with a user present, and brands that set no key leave
     * the previous values in place.
     */
    private String channelKeyOneHour;
    private String channelKeyFifteenMin;
    private String channelKeySixtyFiveMin;

    public static final String PUSH_SERVER_APP_KEY_TUTOR_STAGE = "YOUR_PUSH_SERVER_APP_KEY_TUTOR_STAGE";
    public static final String PUSH_SERVER_APP_KEY_TUTOR_PRODUCTION = "YOUR_PUSH_SERVER_APP_KEY_TUTOR_PRODUCTION";
    public static final String PUSH_SERVER_APP_KEY_VIP_STAGE = "YOUR_PUSH_SERVER_APP_KEY_VIP_STAGE";
    public static final String PUSH_SERVER_APP_KEY_VIP_PRODUCTION = "YOUR_PUSH_SERVER_APP_KEY_VIP_PRODUCTION";
    public static final String PUSH_SERVER_APP_KEY_VIP_JP = "YOUR_PUSH_SERVER_APP_KEY_VIP_JP";

    public static final String SUBSCRIBE_TIME_STATUS  = "SUBSCRIBE_TIME_STATUS";
    /**
     * Defaults to DEFAULT_SUBSCRIBE_TIME_STATUS (0) when absent and is reset to it on logout.
     */
    private int subscribeTimeStatus;
    public static final int DEFAULT_SUBSCRIBE_TIME_STATUS = 0;

    public static final String CALL_NEWBIE_API = "CALL_NEWBIE_API";
    public static final boolean DEFAULT_CALL_NEWBIE_API = true;
    /**
     * True when nothing is stored; logout sets it back to true.
     */
    private boolean callNewbieAPI;

    //第一次訂課提示
    public static final String FIRST_TIME_SUBSCRIBE_CLASS = "FIRST_TIME_SUBSCRIBE_CLASS";
    /**
     * The three first-time flags default to true, use keys without the user prefix and are not
     * touched by logout, so they are shared by every user of the storage.
     */
    private boolean firstTimeSubscribeClass;

    //第一次開啟訂課對話框提示
    public static final String FIRST_TIME_USE_SUBSCRIBE_CLASS_DIALOG_FRAGMENT = "FIRST_TIME_USE_SUBSCRIBE_CLASS_DIALOG_FRAGMENT";
    private boolean firstTimeUseSubscribeClassDialogFragment;

    //第一次進入上課提示
    public static final String FIRST_TIME_USE_SESSION_ROOM = "FIRST_TIME_USE_SESSION_ROOM";
    private boolean firstTimeUseSessionRoom;

    public static final String SHOW_HEADSET_PROMPT = "SHOW_HEADSET_PROMPT";
    public static final boolean DEFAULT_SHOW_HEADSET_PROMPT = true;
    private boolean showHeadsetPrompt;

    public static final String MESSAGE_ID = "MESSAGE_ID";
    /**
     * Stored under a fixed key with null as the default; logout keeps it.
     */
    private String messageId;

    public static final String NOTIFY_ID = "NOTIFY_ID";

    public static final String VOCABULARY_BANK_TIME  = "VOCABULARY_BANK_TIME";

    public static final String NOTIFY_FIVE_HOUR = "NOTIFY_FIVE_HOUR";
    public static final String NOTIFY_ONE_HOUR = "NOTIFY_ONE_HOUR";
    public static final String NOTIFY_FIFTEEN_MIN = "NOTIFY_FIFTEEN_MIN";
    public static final String NOTIFY_SIXTY_FIVE_MIN = "NOTIFY_SIXTY_FIVE_MIN";

    public static final String NOTIFY_CONTENT = "NOTIFY_CONTENT";
    /**
     * Loaded only when a user is present, yet saved under a key without the client prefix; logout
     * clears it to null.
     */
    private String notifyContent;

    public static final String DEVICE_TEST_STATUS  = "DEVICE_TEST_STATUS";

    public static final String SYNC_LOCAL_CALENDAR  = "SYNC_LOCAL_CALENDAR";
    private static final boolean DEFAULT_SYNC_LOCAL_CALENDAR = false;
    public static final String SYNC_LOCAL_CALENDAR_REMINDER_COUNTS  = "SYNC_LOCAL_CALENDAR_REMINDER_COUNTS";
    public static final String LOCAL_CALENDAR_ACCOUNT_NAME  = "LOCAL_CALENDAR_ACCOUNT_NAME";
    public static final String LOCAL_CALENDAR_ACCOUNT_TYPE  = "LOCAL_CALENDAR_ACCOUNT_TYPE";
    public static final String LOCAL_CALENDAR_ID  = "LOCAL_CALENDAR_ID";

    public static final int SUGGEST_UPDATE = 1;
    public static final int ENFORCE_UPDATE = 2;
    public static final int NO_UPDATE = 0;

    public static final String CONTRACT_IN_SERVICE = "CONTRACT_IN_SERVICE";
    public static final boolean DEFAULT_CONTRACT_IN_SERVICE = false;
    /**
     * False when absent and reset to false on logout.
     */
    private boolean contractInService;

    private boolean syncLocalCalendar;
    /**
     * Incremented by setLocalCalendarReminderCounts and zeroed directly by logout, since that
     * setter can only count up.
     */
    private int localCalendarReminderCounts;
    /**
     * -1 when no calendar id is stored; logout keeps the id and account type but clears the
     * account name.
     */
    private long localCalendarId;
    private String localCalendarAccountName;
    private String localCalendarAccountType;

    public static final String DCGS_TEST_COMPLETE = "DCGS_TEST_COMPLETE";
    private boolean isDCGSTestComplete;

    public static final String LEVEL_TEST_COMPLETE = "LEVEL_TEST_COMPLETE";
    private boolean isLevelTestComplete;

    public static final String FIRST_TEST_COMPLETE = "FIRST_TEST_COMPLETE";
    private boolean isFirstTestComplete;

    public static final String INVITEE_SESSION_INFO = "INVITEE_SESSION_INFO";
    /**
     * Null when nothing is stored or the stored string is empty; saved back as JSON by saveData.
     */
    private ArrayList<InviteeSessionInfoData> inviteeSessionInfoDatas;

    /**
     * Kept only in memory; the getter supplies a default when it is null.
     */
    private String localCalendarTitlePrefix;

    /**
     * The TutorConfig captured when the instance is created; getClassTypeName fills it lazily when
     * it was null.
     */
    private TutorConfig configData;

    /**
     * initTutorSetting switches on the brand id as a String ("1", "2", "8" and so on), not on
     * these ints, so a change to one of these values must be mirrored in those case labels.
     */
    public static final int BRAND_ID_TUTOR = 1;
    public static final int BRAND_ID_RALBEVO = 2;
    public static final int BRAND_ID_TUTOR_JR = 3;
    public static final int BRAND_ID_RALBEVO_JR = 4;
    public static final int BRAND_ID_RALBEVO_JP = 8;
    public static final int BRAND_ID_TUTOR__JR = 33;

    /**
     * Double-checked locking: only the first caller creates and fully loads the instance. A thread
     * that waits on the lock while another creates it returns the new instance without the extra
     * initTutorSetting reload.
     */
    public static AppSetting getInstance(Context context) {
        if (instance == null) {
            synchronized (AppSetting.class) {
                if (instance == null) {
                    // Built and loaded in a local variable and published only afterwards, so no
                    // thread can see the instance with half its fields read.
                    AppSetting created = new AppSetting(context.getApplicationContext());
                    created.init(context.getApplicationContext());
                    instance = created;
                }
            }
        } else {
            // 已建立時重新讀取使用者相關設定
            instance.initTutorSetting(context.getApplicationContext());
        }
        return instance;
    }
    /**
     * Calling this directly skips init, so the fields keep Java defaults (false, 0, null) instead
     * of stored values; getInstance is the path that loads them.
     */
    public AppSetting(Context context) {
        super(context);
    }

    private void init(Context context) {
        // If no user is present yet, the per-user fields stay at Java defaults, so the four notify
        // flags read false rather than the stored default of true until a later getInstance call
        // finds a user.
        initTutorSetting(context);
        // configData is captured at creation; when there is none yet (a guest), getClassTypeName takes it later.
        initClassType(context);
        // Each read falls back to the given default when the key is absent, e.g. CALL_NEWBIE_API
        // gives true on a fresh install.
        subscribeTimeStatus = readInteger(SUBSCRIBE_TIME_STATUS, DEFAULT_SUBSCRIBE_TIME_STATUS);
        callNewbieAPI = readBoolean(CALL_NEWBIE_API, DEFAULT_CALL_NEWBIE_API);
        firstTimeSubscribeClass = readBoolean(FIRST_TIME_SUBSCRIBE_CLASS, true);
        firstTimeUseSubscribeClassDialogFragment = readBoolean(FIRST_TIME_USE_SUBSCRIBE_CLASS_DIALOG_FRAGMENT, true);
        firstTimeUseSessionRoom = readBoolean(FIRST_TIME_USE_SESSION_ROOM, true);

        showHeadsetPrompt = readBoolean(SHOW_HEADSET_PROMPT, DEFAULT_SHOW_HEADSET_PROMPT);
        contractInService = readBoolean(CONTRACT_IN_SERVICE, DEFAULT_CONTRACT_IN_SERVICE);

        // The list is persisted as one JSON string; a null or empty string means no list at all.
        String inviteeSessionInfoStr = read(INVITEE_SESSION_INFO);
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // InviteeSessionInfoData objects rather than generic maps.
        Type listType = new TypeToken<ArrayList<InviteeSessionInfoData>>(){}.getType();
        Gson gson = new Gson();

        if(inviteeSessionInfoStr != null && !inviteeSessionInfoStr.equals("")) {
            inviteeSessionInfoDatas = gson.fromJson(inviteeSessionInfoStr, listType);
        } else {
            inviteeSessionInfoDatas = null;
        }
        // With nothing stored this yields NOTIFICATION_ID, 19002.
        notifyId = readInteger(NOTIFY_ID, NOTIFICATION_ID);
        messageId = read(MESSAGE_ID, null);
        syncLocalCalendar = readBoolean(SYNC_LOCAL_CALENDAR, DEFAULT_SYNC_LOCAL_CALENDAR);
        localCalendarReminderCounts = readInteger(SYNC_LOCAL_CALENDAR_REMINDER_COUNTS, 0);
        // -1L marks that no calendar id has been stored yet.
        localCalendarId = readLong(LOCAL_CALENDAR_ID, -1L);
        localCalendarAccountName = read(LOCAL_CALENDAR_ACCOUNT_NAME, null);
        localCalendarAccountType = read(LOCAL_CALENDAR_ACCOUNT_TYPE, null);
        isDCGSTestComplete = readBoolean(DCGS_TEST_COMPLETE, false);
        isLevelTestComplete = readBoolean(LEVEL_TEST_COMPLETE, false);
        isFirstTestComplete = readBoolean(FIRST_TEST_COMPLETE, false);
    }

    /**
     * Refreshes the TutorSetting reference, then, only when it reports user info, reloads the
     * per-user values and chooses the push channel keys for the brand and stage.
     */
    private void initTutorSetting(Context context) {
        tutorSetting = TutorSetting.getInstance(context);
        // Without user info nothing below runs, so every per-user field and channel key keeps its
        // current value.
        if (tutorSetting.getUserInfo() != null) {
            // Keys join the client serial number and the constant, e.g. serial 123 reads
            // "123_NOTIFY_FIVE_HOUR", so each user on the device keeps separate flags.
            notifyFiveHour = readBoolean(UserDataUtils.Companion.getClientSn() + "_" + NOTIFY_FIVE_HOUR, true);
            notifyOneHour = readBoolean(UserDataUtils.Companion.getClientSn() + "_" + NOTIFY_ONE_HOUR, true);
            notifyFifteenMin = readBoolean(UserDataUtils.Companion.getClientSn() + "_" + NOTIFY_FIFTEEN_MIN, true);
            notifySixtyFiveMin = readBoolean(UserDataUtils.Companion.getClientSn() + "_" + NOTIFY_SIXTY_FIVE_MIN, true);

            notifyContent = read(NOTIFY_CONTENT, null);
            deviceTestStatus = readInteger(UserDataUtils.Companion.getClientSn() + "_" + DEVICE_TEST_STATUS, TEST_STATUS_NOT_FINISHED);

            vocabularyBankTime = readLong(UserDataUtils.Companion.getClientSn() + "_" + VOCABULARY_BANK_TIME, 0L);

            // getBrandId must not return null here, since a switch on a null String throws
            // NullPointerException.
            switch (tutorSetting.getBrandId()) {
                case "1":
                    // The stage flag picks the stage key set; otherwise the production set is
                    // used, all four keys together.
                    if (tutorSetting.isStage()) {
                        setChannelKeyFiveHour(CHANNEL_KEY_FIVE_HOUR_TUTOR_STAGE);
                        setChannelKeyOneHour(CHANNEL_KEY_ONE_HOUR_TUTOR_STAGE);
                        setChannelKeyFifteenMin(CHANNEL_KEY_FIFTEEN_MIN_TUTOR_STAGE);
                        setChannelKeySixtyFiveMin(CHANNEL_KEY_SIXTY_FIVE_MIN_TUTOR_STAGE);

                    } else {
                        setChannelKeyFiveHour(CHANNEL_KEY_FIVE_HOUR_TUTOR_PRODUCTION);
                        setChannelKeyOneHour(CHANNEL_KEY_ONE_HOUR_TUTOR_PRODUCTION);
                        setChannelKeyFifteenMin(CHANNEL_KEY_FIFTEEN_MIN_TUTOR_PRODUCTION);
                        setChannelKeySixtyFiveMin(CHANNEL_KEY_SIXTY_FIVE_MIN_TUTOR_PRODUCTION);
                    }
                    break;
                case "2":
                    if (tutorSetting.isStage()) {
                        setChannelKeyFiveHour(CHANNEL_KEY_FIVE_HOUR_VIP_STAGE);
                        setChannelKeyOneHour(CHANNEL_KEY_ONE_HOUR_VIP_STAGE);
                        setChannelKeyFifteenMin(CHANNEL_KEY_FIFTEEN_MIN_VIP_STAGE);
                        setChannelKeySixtyFiveMin(CHANNEL_KEY_SIXTY_FIVE_MIN_VIP_STAGE);

                    } else {
                        setChannelKeyFiveHour(CHANNEL_KEY_FIVE_HOUR_VIP_PRODUCTION);
                        setChannelKeyOneHour(CHANNEL_KEY_ONE_HOUR_VIP_PRODUCTION);
                        setChannelKeyFifteenMin(CHANNEL_KEY_FIFTEEN_MIN_VIP_PRODUCTION);
                        setChannelKeySixtyFiveMin(CHANNEL_KEY_SIXTY_FIVE_MIN_VIP_PRODUCTION);
                    }
                    break;
                // Brands 3, 4 and 33 set no channel keys, so the keys chosen for an earlier user
                // or brand remain.
                case "3":
                    break;
                case "4":
                    break;
                // Only three keys are set for brand 8; the sixty-five-minute key keeps its
                // previous value, which is null on a new instance.
                case "8":
                    // ralbevo jp channel key 沒有區分 stage 以及 product
                    setChannelKeyFiveHour(CHANNEL_KEY_FIVE_HOUR_VIP_JP);
                    setChannelKeyOneHour(CHANNEL_KEY_ONE_HOUR_VIP_JP);
                    setChannelKeyFifteenMin(CHANNEL_KEY_FIFTEEN_MIN_VIP_JP);
                    break;
                case "33":
                    break;
            }
        }
    }

    /**
     * Fetches TutorSetting again instead of using the tutorSetting field, so it does not depend on
     * initTutorSetting having run first.
     */
    private void initClassType(Context context) {
        configData = TutorSetting.getInstance(context).getConfigData();
    }

    /**
     * Delegates to the config captured at creation, or, when there was none then, to the one
     * TutorSetting holds now. Later changes to a captured config are not seen.
     */
    public String getClassTypeName(int typeKey) {
        if (configData == null) {
            configData = tutorSetting.getConfigData();
        }
        return configData.getSessionNameByType(typeKey);
    }

    /**
     * Maps a session type code to the matching SessionTypeData name. Codes without a case fall to
     * the lobby name, e.g. typeKey 5 returns getSessionTypeLobby(), the same as 99.
     */
    private String getNameBySessionTypeData(SessionTypeData typeData, int typeKey) {
        String typeName = "";
        switch (typeKey) {
            case 1:
                typeName = typeData.getSessionType1_1();
                break;
            case 2:
                typeName = typeData.getSessionType1_2();
                break;
            case 3:
                typeName = typeData.getSessionType1_3();
                break;
            case 4:
                typeName = typeData.getSessionType1_4();
                break;
            case 6:
                typeName = typeData.getSessionType1_6();
                break;
            case 77:
                typeName = typeData.getSessionType_1_1_25minutes();
                break;
            case 78:
                typeName = typeData.getSessionType_VC_25minutes();
                break;
            case 79:
                typeName = typeData.getSessionType_SJ_1_1_25minutes();
                break;
            case 80:
                typeName = typeData.getSessionType1on1_30min();
                break;
            case 34:
                typeName = typeData.getSessionTypeToeic45min();
                break;
            case 33:
                typeName = typeData.getSessionTypeToeic1_1();
                break;
            case 35:
                typeName = typeData.getSessionTypeToeicLobby();
                break;
            case 99:
                typeName = typeData.getSessionTypeLobby();
                break;
            case 93:
                typeName = typeData.getSessionType25minutes();
                break;
            case 91:
                typeName = typeData.getSessionTypeRightNow();
                break;
            case 10:
                typeName = typeData.getSessionType10minutes();
                break;
            case 20:
                typeName = typeData.getSessionType20minutes();
                break;
            default:
                typeName = typeData.getSessionTypeLobby();
                break;
        }

        // Guarantees a non-null result, so a missing name comes back as an empty string.
        if (typeName == null) {
            typeName = "";
        }

        return typeName;
    }


    /**
     * Like the other setters below, this changes only memory; saveData must run for the value to
     * be written.
     */
    public void setNotifyFiveHour(boolean notifyFiveHour) {
        this.notifyFiveHour = notifyFiveHour;
    }

    public boolean isNotifyFiveHour() {
        return notifyFiveHour;
    }

    public void setNotifyOneHour(boolean notifyOneHour) {
        this.notifyOneHour = notifyOneHour;
    }

    public boolean isNotifyOneHour() {
        return notifyOneHour;
    }

    public void setNotifyFifteenMin(boolean notifyFifteenMin) {
        this.notifyFifteenMin = notifyFifteenMin;
    }

    public boolean isNotifyFifteenMin() {
        return notifyFifteenMin;
    }

    public boolean isNotifySixtyFiveMin() {
        return notifySixtyFiveMin;
    }

    public void setNotifySixtyFiveMin(boolean notifySixtyFiveMin) {
        this.notifySixtyFiveMin = notifySixtyFiveMin;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(int notifyId) {
        this.notifyId = notifyId;
    }

    public String getNotifyContent() {
        return notifyContent;
    }

    public void setNotifyContent(String notifyContent) {
        this.notifyContent = notifyContent;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setDeviceTestStatus(int deviceTestStatus) {
        this.deviceTestStatus = deviceTestStatus;
    }

    public int getDeviceTestStatus() {
        return deviceTestStatus;
    }

    public long getVocabularyBankTime() {
        return vocabularyBankTime;
    }

    /**
     * Takes a boxed Long, so passing null throws NullPointerException when it is unboxed into the
     * long field.
     */
    public void setVocabularyBankTime(Long vocabularyBankTime) {
        this.vocabularyBankTime = vocabularyBankTime;
    }

    public String getChannelKeyFiveHour() {
        return channelKeyFiveHour;
    }

    public void setChannelKeyFiveHour(String channelKeyFiveHour) {
        this.channelKeyFiveHour = channelKeyFiveHour;
    }

    public String getChannelKeyOneHour() {
        return channelKeyOneHour;
    }

    public void setChannelKeyOneHour(String channelKeyOneHour) {
        this.channelKeyOneHour = channelKeyOneHour;
    }

    public String getChannelKeyFifteenMin() {
        return channelKeyFifteenMin;
    }

    public void setChannelKeyFifteenMin(String channelKeyFifteenMin) {
        this.channelKeyFifteenMin = channelKeyFifteenMin;
    }

    public String getChannelKeySixtyFiveMin() {
        return channelKeySixtyFiveMin;
    }

    public void setChannelKeySixtyFiveMin(String channelKeySixtyFiveMin) {
        this.channelKeySixtyFiveMin = channelKeySixtyFiveMin;
    }

    public int getSubscribeTimeStatus() {
        return subscribeTimeStatus;
    }

    public void setSubscribeTimeStatus(int subscribeTimeStatus) {
        this.subscribeTimeStatus = subscribeTimeStatus;
    }

    public boolean isCallNewbieAPI() {
        return callNewbieAPI;
    }

    public void setCallNewbieAPI(boolean callNewbieAPI) {
        this.callNewbieAPI = callNewbieAPI;
    }

    public boolean isFirstTimeSubscribeClass() {
        return firstTimeSubscribeClass;
    }

    public void setFirstTimeSubscribeClass(boolean firstTimeSubscribeClass) {
        this.firstTimeSubscribeClass = firstTimeSubscribeClass;
    }

    public boolean isFirstTimeUseSubscribeClassDialogFragment() {
        return firstTimeUseSubscribeClassDialogFragment;
    }

    public void setFirstTimeUseSubscribeClassDialogFragment(boolean firstTimeUseSubscribeClassDialogFragment) {
        this.firstTimeUseSubscribeClassDialogFragment = firstTimeUseSubscribeClassDialogFragment;
    }

    public boolean isFirstTimeUseSessionRoom() {
        return firstTimeUseSessionRoom;
    }

    public void setFirstTimeUseSessionRoom(boolean firstTimeUseSessionRoom) {
        this.firstTimeUseSessionRoom = firstTimeUseSessionRoom;
    }

    public boolean isContractInService() {
        return contractInService;
    }

    public void setContractInService(boolean contractInService) {
        this.contractInService = contractInService;
    }

    public ArrayList<InviteeSessionInfoData> getInviteeSessionInfoDatas() {
        return inviteeSessionInfoDatas;
    }

    public void setInviteeSessionInfoDatas(ArrayList<InviteeSessionInfoData> inviteeSessionInfoDatas) {
        this.inviteeSessionInfoDatas = inviteeSessionInfoDatas;
    }

    /**
     * Returns the first entry, in list order, whose status is 1 and whose session is not finished;
     * null when the list is null, empty or has no such entry.
     */
    public InviteeSessionInfoData getValidInviteeSessionInfoData() {
        if(inviteeSessionInfoDatas != null && !inviteeSessionInfoDatas.isEmpty()){
            for(InviteeSessionInfoData data : inviteeSessionInfoDatas){
                if(data.getStatus() == 1) {
                    if(!data.isSessionFinished()) {
                        return data;
                    }
                }
            }
            return null;
        }
        return null;
    }

    public boolean isSyncLocalCalendar() {
        return syncLocalCalendar;
    }

    public void setSyncLocalCalendar(boolean syncLocalCalendar) {
        this.syncLocalCalendar = syncLocalCalendar;
    }

    /**
     * True only when the counter equals 2: after two calls to the setter from 0 it is 2 and this
     * returns true, and a third call moves it to 3, after which this returns false.
     */
    public boolean isLocalCalendarReminderCounts() {
        return COUNT_FOR_SHOW_LOCAL_CALENDAR_REMINDER == localCalendarReminderCounts ? true : false;
    }

    /**
     * Increments while the counter is at most 2, so from 0 it goes 1, 2, 3 and then stays at 3.
     * The new value is in memory only until saveData.
     */
    public void setLocalCalendarReminderCounts() {
        if(COUNT_FOR_SHOW_LOCAL_CALENDAR_REMINDER >= localCalendarReminderCounts) {
            localCalendarReminderCounts++;
        }
    }

    public String getLocalCalendarAccountName() {
        return localCalendarAccountName;
    }

    public void setLocalCalendarAccountName(String localCalendarAccountName) {
        this.localCalendarAccountName = localCalendarAccountName;
    }

    public String getLocalCalendarAccountType() {
        return localCalendarAccountType;
    }

    public void setLocalCalendarAccountType(String localCalendarAccountType) {
        this.localCalendarAccountType = localCalendarAccountType;
    }

    public long getLocalCalendarId() {
        return localCalendarId;
    }

    public void setLocalCalendarId(long localCalendarId) {
        this.localCalendarId = localCalendarId;
    }

    public boolean isDCGSTestComplete() {
        return isDCGSTestComplete;
    }

    public void setDCGSTestComplete(boolean DCGSTestComplete) {
        isDCGSTestComplete = DCGSTestComplete;
    }

    public boolean isLevelTestComplete() {
        return isLevelTestComplete;
    }

    public void setLevelTestComplete(boolean levelTestComplete) {
        isLevelTestComplete = levelTestComplete;
    }

    public boolean isFirstTestComplete() {
        return isFirstTestComplete;
    }

    public void setFirstTestComplete(boolean firstTestComplete) {
        isFirstTestComplete = firstTestComplete;
    }

    /**
     * Falls back to "ABC Class_" whenever the field is null, so setting null restores the default
     * on the next call; the prefix is never persisted.
     */
    public String getLocalCalendarTitlePrefix() {
        if(localCalendarTitlePrefix == null) {
            localCalendarTitlePrefix = "ABC Class_";
        }
        return localCalendarTitlePrefix;
    }

    public void setLocalCalendarTitlePrefix(String localCalendarTitlePrefix) {
        this.localCalendarTitlePrefix = localCalendarTitlePrefix;
    }

    public boolean isShowHeadsetPrompt() {
        return showHeadsetPrompt;
    }

    public void setShowHeadsetPrompt(boolean showHeadsetPrompt) {
        this.showHeadsetPrompt = showHeadsetPrompt;
    }

    /**
     * Writes every persisted field through save and then returns whatever the superclass's
     * saveData reports; the writes above all happen before that call.
     */
    @Override
    public boolean saveData() {
        // The prefix is computed at save time, so if the client serial number has changed since
        // loading, these values are written under the new user's keys.
        save(UserDataUtils.Companion.getClientSn() + "_" + NOTIFY_FIVE_HOUR, notifyFiveHour);
        save(UserDataUtils.Companion.getClientSn() + "_" + NOTIFY_ONE_HOUR, notifyOneHour);
        save(UserDataUtils.Companion.getClientSn() + "_" + NOTIFY_FIFTEEN_MIN, notifyFifteenMin);
        save(UserDataUtils.Companion.getClientSn() + "_" + NOTIFY_SIXTY_FIVE_MIN, notifySixtyFiveMin);
        save(UserDataUtils.Companion.getClientSn() + "_" + DEVICE_TEST_STATUS, deviceTestStatus);

        save(SUBSCRIBE_TIME_STATUS, subscribeTimeStatus);
        save(CALL_NEWBIE_API, callNewbieAPI);
        save(SHOW_HEADSET_PROMPT, showHeadsetPrompt);

        save(NOTIFY_ID, notifyId);
        // Saved under the fixed key, matching how initTutorSetting reads it.
        save(NOTIFY_CONTENT, notifyContent);
        save(MESSAGE_ID, messageId);
        save(FIRST_TIME_SUBSCRIBE_CLASS, firstTimeSubscribeClass);

        save(FIRST_TIME_USE_SUBSCRIBE_CLASS_DIALOG_FRAGMENT, firstTimeUseSubscribeClassDialogFragment);
        save(FIRST_TIME_USE_SESSION_ROOM, firstTimeUseSessionRoom);
        save(CONTRACT_IN_SERVICE, contractInService);
        // A null list is saved as null, which init reads back as no list; otherwise the list is
        // written as JSON for init to parse.
        if(inviteeSessionInfoDatas != null) {
            save(INVITEE_SESSION_INFO, new Gson().toJson(inviteeSessionInfoDatas));
        } else {
            save(INVITEE_SESSION_INFO, null);
        }

        // Stored per user, like the notify flags.
        save(UserDataUtils.Companion.getClientSn() + "_" + VOCABULARY_BANK_TIME, vocabularyBankTime);

        save(SYNC_LOCAL_CALENDAR, syncLocalCalendar);
        // The counter is persisted, so its limit of 2 carries across launches until logout zeroes
        // it.
        save(SYNC_LOCAL_CALENDAR_REMINDER_COUNTS, localCalendarReminderCounts);
        save(LOCAL_CALENDAR_ID, localCalendarId);
        save(LOCAL_CALENDAR_ACCOUNT_NAME, localCalendarAccountName);
        save(LOCAL_CALENDAR_ACCOUNT_TYPE, localCalendarAccountType);

        save(DCGS_TEST_COMPLETE, isDCGSTestComplete);
        save(LEVEL_TEST_COMPLETE, isLevelTestComplete);
        save(FIRST_TEST_COMPLETE, isFirstTestComplete);
        return super.saveData();
    }

    /**
     * Resets session and user-related values to their defaults and saves at once. First-time
     * flags, device test status, message id, the test-complete flags, the calendar id and account
     * type are kept.
     */
    public void logout() {
        setSubscribeTimeStatus(DEFAULT_SUBSCRIBE_TIME_STATUS);
        setCallNewbieAPI(DEFAULT_CALL_NEWBIE_API);
        setContractInService(DEFAULT_CONTRACT_IN_SERVICE);
        setShowHeadsetPrompt(DEFAULT_SHOW_HEADSET_PROMPT);
        setInviteeSessionInfoDatas(null);
        setVocabularyBankTime(0L);
        setNotifyFiveHour(true);
        setNotifyOneHour(true);
        setNotifyFifteenMin(true);
        setNotifySixtyFiveMin(true);
        setNotifyId(NOTIFICATION_ID);
        setNotifyContent(null);
        setSyncLocalCalendar(DEFAULT_SYNC_LOCAL_CALENDAR);
        // Assigned directly because setLocalCalendarReminderCounts can only increment.
        this.localCalendarReminderCounts = 0;
        setLocalCalendarAccountName(null);
        // The per-user defaults are written under the client serial number current at this call.
        saveData();
    }
}
