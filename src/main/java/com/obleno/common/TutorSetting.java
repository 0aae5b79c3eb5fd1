/*
 * Holds one process-wide set of login and environment settings (brand id, device id, client
 * serial, stage flag, app config and session choices) on top of the SettingConstants key-value
 * store. getInstance creates the object once and runs init, which loads the signed-in user, brand
 * and device ids, the stage flag and the config from the login and startup helpers. getUserInfo
 * and getConfigData run init again while isInit is false. isInit becomes true only after a
 * signed-in load, and clearUserInfo resets it. saveData writes the current fields back under their
 * keys before the base class saves.
 */
package com.obleno.common;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.selmelia.business.databean.login.UserDataBean;
import com.selmelia.business.databean.startup.TutorConfig;
import com.selmelia.business.module.login.UserDataUtils;
import com.selmelia.business.module.startup.StartUtils;
import com.renronex.utils.SDKLog;
import com.renronex.utils.SettingConstants;
import com.renronex.utils.SharedPreferenceUtil.SettingUtils;
import com.obleno.MobileApi;
import com.ralbevo.androidcore.apisdk.net.UserTransferTool;
import com.ralbevo.baseframeworklibrary.common.HostManager;

/**
 * Title: TutorSetting
 * Description:
 * 设置APIHOST, CLIENT_SN, BRAND_ID（品牌标示）, DEVICE_ID（设备ID）, USER_INFO(登录信息)
 * 需要做持久化
 */
public class TutorSetting extends SettingConstants {
    public static final String MOBCOMMON_NAME = "mobcommon";
    public static final String MOBCOMMON_NAME_TEST = "mobcommon_test";
    public static final int HOST_BASE_MOBAPI_TYPE = 1;
    public static final int HOST_BASE_GREENDAY_TYPE = 2;


    /**
     * These are store keys: CONFIG_SETTING holds the config as JSON and is written by saveData;
     * IS_STAGE is read in init and written by saveData.
     */
    public static final String CONFIG_SETTING = "CONFIG_SETTING";
    public static final String API_HOST = "API_HOST";
    public static final String IS_STAGE = "IS_STAGE";

    public static final String BRAND_ID = "BRAND_ID";
    public static final String DEVICE_ID = "DEVICE_ID";

    public static final int HOST_ONLINE = 1;
    public static final int HOST_MOBRESOURCE = 2;
    public static final int HOST_STAGE = 3;
    public static final int HOST_MOBRESOURCE_TEST = 4;
    public static final int HOST_JP = 5;

    public static final String EVALUATION_H5 = "EVALUATION_H5";

    public static final String IS_QUOTA_PRODUCT = "IS_QUOTA_PRODUCT";
    public static final String IS_EVALUATION_H5 = "IS_EVALUATION_H5";

    public static final String TOEIC_H5_URL = "Center/TOEIC/BookingIndexIPad";
    private UserDataBean.Data userInfoData;
    private TutorConfig configData;

    public static final String ENGLISH_LEVEL_TEST = "http://quiz.example/onlineQuiz/#/generate?clientid=";
    public static final String ENGLISH_LEVEL_TEST_STAGE = "http://quiz-stage.example/onlineQuiz/#/explain?clientid=";

    public static final String IS_SHOWWORDS = "IS_SHOWWORDS";
    public static final String IS_ACROSS_YEARS = "IS_ACROSS_YEARS";

    public static final String IS_FUNCSTATUS = "IS_FUNCSTATUS";


    public static final String API_CONFIG = "config/1/getConfig";
    public static final String API_CONTRACT_GET_EFFECTIVE = "contract/2/getEffectiveContract";
    public static final String API_CHECK_NEWBIE_GIFT = "session/1/isNewbie";

    public static final String API_SESSION_TUTORMET_HOST = "http://meeting.example";
    public static final String API_SESSION_TUTORMEETLOGIN = "login.do";
    public static final String API_SESSION_GETLEARNRECORD = "aftersession/2/getLearnRecord";

    public static final String API_CHECK_CUSTOMER_TEST = "user/1/checkCustomerTest";

    public static final String API_SESSION_GETTIMETBL = "session/1/getTimeTbl";

    public static final String API_SESSION_RESERVE = "session/1/reserve";

    public static final String API_SESSION_GETPLAN = "session/1/getplan";
    public static final String API_CONTRACT_GET_REGULAR_SESSION = "contract/1/getRegularSession";
    public static final String API_SESSION_CANCEL = "session/1/cancel";
    public static final String API_SESSION_GETRECOMMEND = "session/1/getRecommendLobbySessionList";

    /**
     * Starts at 1, the same value as HOST_ONLINE.
     */
    private int currentENV = 1;
    private int level;
    private String clientSn;
    private String brandId;
    private String deviceId;
    private String apiHostUrl;
    private boolean isStage;
    private static Context con;
    private boolean isRALBEVO;
    private int sessionType = 0;

    /**
     * Only the signed-in path of init sets this to true; while it is false, every call to
     * getUserInfo or getConfigData runs init again.
     */
    private boolean isInit = false;

    private boolean powerSession;
    /**
     * The setters store the given array reference and the getters return it without copying, so
     * later changes a caller makes to the array show through.
     */
    private int[] avaliableSessionType;
    private int[] effectiveSessionType;
    /**
     * Read from HostManager when the instance is built; after that only setTutormeetHost changes
     * it.
     */
    private String tutormeetHost = HostManager.getLocalHost();

    public boolean isPowerSession() {
        return powerSession;
    }

    public void setPowerSession(boolean isPowerSession) {
        this.powerSession = isPowerSession;
    }

    public int[] getAvailableSessionType() {
        return avaliableSessionType;
    }

    public void setAvailableSessionType(int[] sessionType) {
        this.avaliableSessionType = sessionType;
    }

    public int[] getEffectiveSessionType(){
        return effectiveSessionType;
    }

    public void setEffectiveSessionType(int[] effectiveSessionType){
        this.effectiveSessionType = effectiveSessionType;
    }

    private static volatile TutorSetting instance = null;

    public static TutorSetting getInstance(Context context) {
        // 先检查实例是否存在，如果不存在才进入下面的同步块
        if (instance == null) {
            // Kept as passed rather than as the application context, and only while no instance
            // exists, so the first caller's context is the one getBrandId and getLang use later.
            con = context;
            // 同步块，线程安全的创建实例
            synchronized (TutorSetting.class) {
                // 再次检查实例是否存在，如果不存在才真正的创建实例
                if (instance == null) {
                    // The base store gets the application context; init then loads the starting
                    // state.
                    instance = new TutorSetting(context.getApplicationContext());
                    instance.init();
                }
            }
        }
        return instance;
    }

    private void init() {

        // When signed in, the brand id comes from the user record and isInit becomes true, so
        // later getters stop reloading. When not signed in, the brand id is filled from
        // UserTransferTool only if it is still empty, so a value set earlier through setBrandId is
        // kept.
        if (UserDataUtils.Companion.isLogin()) {
            userInfoData = UserDataUtils.Companion.getUserDataBean();
            brandId = String.valueOf(userInfoData.getBrandId());
            deviceId = StartUtils.Companion.getDeviceId();
            isInit = true;
        } else if (TextUtils.isEmpty(brandId)) {
            // not signed in: the app's default brand (CoreManager.setDefaultBrandId)
            brandId = UserTransferTool.getBrandId();
        }
        // These steps run on both paths, so each reload rereads the stage flag, resets the API
        // host from HostManager and replaces configData.
        isStage = readBoolean(IS_STAGE, false);
        setMobApiHost();
        configData = StartUtils.Companion.getTutorConfig();
    }

    public void setConfigData() {
        configData = StartUtils.Companion.getTutorConfig();
    }

    private TutorSetting(Context context) {
        super(context);

    }

    public void setApiHost(String host) {
        apiHostUrl = host;
    }

    public String getApiHost() {
        // Asks HostManager for the HOST_BASE_MOBAPI_TYPE host on every call instead of returning a
        // stored value.
        return HostManager.getInstance().getApiHost(HOST_BASE_MOBAPI_TYPE);
    }

    public String getTutormeetHost() {
        return tutormeetHost;
    }

    public void setTutormeetHost(String host) {
        tutormeetHost = host;
    }

    public void setCurrentENV(int env) {
        this.currentENV = env;
    }

    public int getCurrentENV() {
        return currentENV;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * This reads the client serial from the user info. The clientSn field is returned only when
     * no user info is loaded.
     */
    public String getClientSn() {
        UserDataBean.Data info = getUserInfo();
        return info != null ? info.getClientSn() : clientSn;
    }

    public void setClientSn(String clientSn) {
        this.clientSn = clientSn;
    }

    public String getBrandId() {
        // If the brand id is empty, it is fetched from MobileApi using the context stored at the
        // first getInstance, and the result is cached in the field.
        if (TextUtils.isEmpty(brandId)) {
            brandId = MobileApi.getInstance(con).getBrandId();
        }
        return brandId;
    }

    public boolean isRALBEVO() {
        // Reads the field directly, without the getBrandId fallback, so brandId must be non-null
        // here. "1" or "2" gives true; "3" gives false.
        return brandId.equals("2") || brandId.equals("1");
    }

    public void setRALBEVO(boolean RALBEVO) {
        isRALBEVO = RALBEVO;
    }

    public String getLang() {
        return SettingUtils.getServerAPPLanguage(con);
    }

    public void setBrandId(String set_brandId) {
        this.brandId = set_brandId;
    }

    public String getDeviceId() {
        // If no device id is set, or it is empty, the method returns the key name "DEVICE_ID"
        // instead of null.
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        } else {
            return DEVICE_ID;
        }
    }

    public int getSessionType() {
        return sessionType;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isStage() {
        return isStage;
    }

    public void setIsStage(boolean isStage) {
        this.isStage = isStage;
    }

    public void setUserInfo(UserDataBean.Data userInfoData) {
        this.userInfoData = userInfoData;
    }

    public UserDataBean.Data getUserInfo() {
        // Can run init, which replaces userInfoData with the stored login data when signed in,
        // overwriting a value passed earlier to setUserInfo.
        if (!isInit) {
            init();
        }
        return userInfoData;
    }

    public TutorConfig getConfigData() {
        if (!isInit) {
            init();
        }
        return configData;
    }

    public void clearUserInfo() {
        // The order matters. The user record and login helper are cleared first, then the base
        // store is wiped. saveData then rewrites the brand id, device id, stage flag and config,
        // so those survive a sign-out. Setting isInit to false makes the next getter reload.
        userInfoData = null;
        UserDataUtils.Companion.clear();
        clearData();
        saveData();
        isInit = false;
    }

    public void setMobApiHost() {
        setApiHost(HostManager.getInstance().getApiHost(HOST_BASE_MOBAPI_TYPE));
    }

    public String getGreenDayHost() {
        return HostManager.getInstance().getApiHost(HOST_BASE_GREENDAY_TYPE);
    }

    public void putObject(String key, Object value) {
        try {
            Gson gson = new Gson();
            // If serializing or saving fails, the method only logs the key and value.
            String tmp = gson.toJson(value);
            save(key, tmp);
        } catch (Exception e) {
            SDKLog.w("SettingConstants", "Save key: " + key + "; value: " + value.toString());
        }
    }

    public <T> T getObject(String key, Class<T> cla) {
        T t = null;
        try {
            Gson gson = new Gson();
            String temp = read(key);
            // Returns null when the stored string is missing or blank; a parse failure is logged
            // and also returns null.
            if (temp == null || temp.trim().length() == 0)
                return null;
            t = gson.fromJson(temp, cla);
        } catch (Exception e) {
            SDKLog.w("SettingConstants", "key:" + key);
        }
        return t;
    }

    @Override
    public boolean saveData() {

        // Null brand and device ids are skipped, so the values already under those keys stay.
        // isStage is a primitive and is always written.
        if (brandId != null) {
            save(BRAND_ID, brandId);
        }

        if (deviceId != null) {
            save(DEVICE_ID, deviceId);
        }

        save(IS_STAGE, isStage);

        if (configData != null) {
            Gson gson = new Gson();
            String saveString = gson.toJson(configData);
            save(CONFIG_SETTING, saveString);
        }
        // Returns the base class's saveData result after the fields above have been passed to
        // save.
        return super.saveData();
    }
}
