/*
 * Sets up the application process: it keeps a static instance, initialises the core SDK with host
 * type 1 and normalises the stored app language before deciding what else to start. On the first
 * launch of the Japan package it switches the language to Japanese, sets the isJapan flag and
 * restarts, skipping the remaining setup. Otherwise it may apply the Taiwan locale once, then sets
 * up the font, image loading, sharing, crash handling, crash reporting, analytics and tracking,
 * the channel and the preference helpers. initBugly and initTrack are called only on that second
 * path.
 */
package com.selmelia.renronex_android.base;

import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import cn.sharesdk.framework.ShareSDK;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.tencent.bugly.crashreport.CrashReport;
import com.selmelia.sessionroomlibrary.base.LogUtil;
import com.selmelia.sessionroommodule.Connection;
import com.selmelia.renronex_android.crash.CrashHandler;
import com.selmelia.renronex_android.utils.ChannelUtil;
import com.selmelia.renronex_android.utils.LanvatiaUtils;
import com.selmelia.renronex_android.utils.LangUtils;
import com.selmelia.renronex_android.utils.RenroNexUtils;
import com.selmelia.renronex_android.utils.TypefaceUtil;
import com.renronex.utils.SDKLog;
import com.renronex.utils.SharedPreferenceUtil.SettingUtils;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.ralbevo.androidcore.utils.CoreManager;
import com.ralbevo.androidcore.utils.DeviceInfo;
import com.ralbevo.baseframeworklibrary.common.HostManager;
import com.ralbevo.baseframeworklibrary.common.SharedPreferencesHelper;
import com.ralbevo.track.MLSFAgent;
import com.ralbevo.track.flat.data.event.data.MLSFConfig;

import java.util.Locale;

public class TutorApp extends MultiDexApplication {
    /**中国 包名*/
    public static final String PACKAGE_NAME_CHINA = "com.ralbevo.vipmobile";

    /** 日本 包名*/
    public static final String PACKAGE_NAME_JAPAN = "com.itutorgroup.vipabcjp.pad";

    private static final String BACG_KEY_GREEN = "YOUR_APP_ID";
    private static final String buglyAPPID = "YOUR_APP_ID";
    private static final String UMENG_KEY = "YOUR_UMENG_APP_KEY";
    private static final String ZGKey = "YOUR_ZHUGE_APP_KEY";

    /**
     * Set early in onCreate; getInstance returns null before that.
     */
    private static TutorApp instance;
    public static TutorApp getInstance(){return instance;}

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("TutorApp", "S:"+Connection.readVersion());
        instance = this;
        SDKLog.enabled = false;
        CoreManager.init(this, 1, this.getPackageName() , BACG_KEY_GREEN, Connection.readVersion(),"");
        HostManager.getInstance().setHostType(1);

        // SETTING_LANGUAGE is normalised before the locale branch below runs.
        saveLanData();
        // 日本包首次启动时切换为日语并重启
        if ((!LangUtils.isJapan(getApplicationContext()) && !LangUtils.isSystemJapan() || getPackageName().equals(PACKAGE_NAME_JAPAN))
                && !SettingUtils.getData(getApplicationContext(), "isJapan", false)
                && getPackageName().equals(PACKAGE_NAME_JAPAN)) {
            // The condition reduces to the Japan package with isJapan not yet set: its last clause
            // requires the Japan package, and that also makes the first group true. Once the flag
            // is saved, later launches take the else branch.
            RenroNexUtils.updateLanguage(getApplicationContext(), Locale.JAPAN.getCountry());
            SettingUtils.setData(getApplicationContext(), "isJapan", true);
            // The restart is requested before the server API language is updated, and none of the
            // setup in the else branch runs on this launch.
            RenroNexUtils.restartApplication(getApplicationContext());
            CoreManager.setMobapilang(SettingUtils.getServerAPPLanguage(this));
        } else {
            // Outside the Japan package, the isTaiwan flag makes the Taiwan locale apply only on
            // the first launch that reaches this branch.
            if (!getPackageName().equals(PACKAGE_NAME_JAPAN)
                    && !SettingUtils.getData(getApplicationContext(), "isTaiwan", false)) {
                RenroNexUtils.updateLanguage(getApplicationContext(), Locale.TAIWAN.getCountry());
                SettingUtils.setData(getApplicationContext(), "isTaiwan", true);
                CoreManager.setMobapilang(SettingUtils.getServerAPPLanguage(this));
            }
            // Runs on every launch that reaches the else branch, including launches of the Japan
            // package once isJapan is set.
            TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Montserrat-Regular.ttf");
            Fresco.initialize(this);

            ShareSDK.initSDK(this);

            CrashHandler crashHandler = CrashHandler.getInstance();
            crashHandler.init(this);
            initBugly();
            initTrack();

            // The channel is stored for device info; initTrack reads ChannelUtil.getChannel again
            // for analytics.
            DeviceInfo.AppCHANNEL = ChannelUtil.getChannel(this);
            CoreManager.setRetrofitLog(false);
            CoreManager.setDefaultBrandId(String.valueOf(1));

            SharedPreferencesHelper.init( this );
            LanvatiaUtils.init(this);
        }

    }


    /**
     * 初始化
     */
    private void initTrack( ) {
        // Umeng analytics and MLSF tracking both receive this same channel, and the log line
        // prints it together with the Zhuge and Umeng keys.
        String channel = ChannelUtil.getChannel(this);

        MobclickAgent.UMAnalyticsConfig CONFIG = new MobclickAgent.UMAnalyticsConfig(this, UMENG_KEY, channel);
        MobclickAgent.startWithConfigure(CONFIG);

        LogUtil.d(TutorApp.class.getSimpleName(),"---channel: "+channel + "  ZhugeKey: " + ZGKey + " UMENG_KEY: " + UMENG_KEY);

        MLSFConfig config = new MLSFConfig();
        config.channel = channel;
        MLSFAgent.getInstance().init( this, config );
    }

    /**
     * bugly catch
     */

    public void initBugly() {
        // Crash reporting is initialised with buglyAPPID and the debug flag false; the channel
        // here is read from Umeng's AnalyticsConfig.
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setAppChannel(AnalyticsConfig.getChannel(this));
        CrashReport.initCrashReport(this, buglyAPPID, false);

        // 向Bugly后台上报sdk的版本
        CrashReport.putUserData(this, "StreamSDKversion",Connection.readVersion());
    }


    /**
     * Keeps SETTING_LANGUAGE to JP, CN or TW. Empty becomes CN; any other value becomes JP in the
     * Japan package and CN otherwise; valid values are left alone. For example, a stored EN in the
     * China package is rewritten as CN. The system locale is only logged.
     */
    private void saveLanData( ) {

        String SETTING_LANGUAGE = SettingUtils.getData( this, "SETTING_LANGUAGE", "" );
        Locale systemLocale = getResources().getConfiguration().locale;
        String l = systemLocale.getLanguage();
        String c = systemLocale.getCountry();
        LogUtil.d(TutorApp.class.getSimpleName(), "Locale local language: " + l);
        LogUtil.d(TutorApp.class.getSimpleName(), "Locale local country : " + c);
        if (!TextUtils.isEmpty( SETTING_LANGUAGE ) ) {//不为空 判断语言类型
            if (!SETTING_LANGUAGE.equals( "JP" ) && !SETTING_LANGUAGE.equals( "CN" ) && !SETTING_LANGUAGE.equals( "TW" )) {
                if (getPackageName().equals( PACKAGE_NAME_JAPAN )){//日本包名默认日本
                    SETTING_LANGUAGE =  "JP";
                }else {
                    SETTING_LANGUAGE =  "CN";
                }
                LogUtil.d(TutorApp.class.getSimpleName(), "Locale local language: " + SETTING_LANGUAGE);
                SettingUtils.setData(this, "SETTING_LANGUAGE", SETTING_LANGUAGE );
            }
        } else {
            SETTING_LANGUAGE =  "CN";
            SettingUtils.setData(this, "SETTING_LANGUAGE", SETTING_LANGUAGE );
        }
    }

}
