/*
 * Tracks the UI language code in a static cache backed by a SharedPreferences entry. When nothing
 * is cached or stored, it falls back to a default worked out from the brand and the system locale.
 * getLangId and getLangLocale turn the code into a numeric id or a Locale. setLang updates the
 * cache, applies the locale to the app's Resources and saves the code. Reads and writes go through
 * SharedPreferencesHelper, which CoreManager.init sets up.
 */
package com.ralbevo.baseframeworklibrary.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.Locale;

public class LangSetting {
    /**
     * Numeric language ids are 1, 2 and 4. There is no id 3.
     */
    public static final int SETTING_LANGUAGE_CN_ID = 1;
    public static final int SETTING_LANGUAGE_TW_ID = 2;
    public static final int SETTING_LANGUAGE_JP_ID = 4;
    public static final String SETTING_LANGUAGE_CN = "zh-cn";
    public static final String SETTING_LANGUAGE_TW = "zh-tw";
    public static final String SETTING_LANGUAGE_JP = "ja";
    private static final String LANG_SETTING_KEY = "LangSetting";

    /**
     * The cache shared by every method. Once it holds a non-empty value, the preferences entry is
     * not read again.
     */
    private static String langValue;

    public static String getLang(int brandId) {
        // On the first call the cache is empty, so the value saved by an earlier setLang is
        // loaded.
        if (TextUtils.isEmpty(langValue)) {
            langValue = SharedPreferencesHelper.getSharedPreferences().getString(LANG_SETTING_KEY, "");
            TraceLog.i(langValue);
        }
        // The default is cached but not saved, so only setLang writes the preference. The cached
        // default depends on the brandId of the first call, and later calls get that value
        // whatever brandId they pass.
        if (TextUtils.isEmpty(langValue)) {
            langValue = getDefaultLang(brandId);
        }
        TraceLog.d(" getLang langValue = " + langValue);
        return langValue;
    }

    public static int getLangId(int brandId) {
        int  langValue = SETTING_LANGUAGE_CN_ID;
        String lang = LangSetting.getLang(brandId);
        // Any code other than the three known ones keeps the Chinese id, 1.
        switch (lang) {
            case SETTING_LANGUAGE_CN:
                langValue = SETTING_LANGUAGE_CN_ID;
                break;
            case SETTING_LANGUAGE_TW:
                langValue = SETTING_LANGUAGE_TW_ID;
                break;
            case SETTING_LANGUAGE_JP:
                langValue = SETTING_LANGUAGE_JP_ID;
                break;
            default:
                break;
        }
        TraceLog.d(" getLang langValue = " + langValue);
        return langValue;
    }

    public static Locale getLangLocale(int brandId) {
        Locale locale = Locale.CHINA;
        String lang = LangSetting.getLang(brandId);
        // Unknown codes map to Locale.CHINA, the same as "zh-cn".
        switch (lang) {
            case SETTING_LANGUAGE_JP:
                locale = Locale.JAPAN;
                break;
            case SETTING_LANGUAGE_CN:
                locale = Locale.CHINA;
                break;
            case SETTING_LANGUAGE_TW:
                locale = Locale.TAIWAN;
                break;
            default:
                locale = Locale.CHINA;
                break;
        }
        return locale;
    }

    public static void setLang(Context context, String langValue) {
        // This logs the value that was cached before the new one replaces it.
        TraceLog.d(" setLang langValue = " + LangSetting.langValue);
        LangSetting.langValue = langValue;
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Locale locale = Locale.CHINA;
        // A null langValue throws NullPointerException in this switch. An unrecognised code falls
        // back to Locale.CHINA, but it is still cached and saved exactly as given.
        switch (LangSetting.langValue) {
            case SETTING_LANGUAGE_JP:
                locale = Locale.JAPAN;
                break;
            case SETTING_LANGUAGE_CN:
                locale = Locale.CHINA;
                break;
            case SETTING_LANGUAGE_TW:
                locale = Locale.TAIWAN;
                break;
            default:
                locale = Locale.CHINA;
                break;
        }
        // Below this API level config is left unchanged, yet the code is still cached and saved.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            config.setLocale(locale);
        }
        TraceLog.d(" setLang langValue = " + locale.toString());
        // This applies the new locale to this Resources object, so resources looked up through it
        // afterwards use that language.
        resources.updateConfiguration(config, dm);
        // commit writes synchronously, so the next getLang after a restart finds the saved code.
        SharedPreferencesHelper.getSharedPreferencesEdit().putString(LANG_SETTING_KEY, langValue).commit();
    }

    public static String getDefaultLang(int brandId) {
        String language = Locale.getDefault().toString();
        // Locale.toString() separates language and country with '_'
        if(brandId == Constants.BRAND_TJR){
            language=SETTING_LANGUAGE_TW;
        }else if(language.toLowerCase().contains("ja")) {
            language=SETTING_LANGUAGE_JP;
        }else if(language.toLowerCase().replace('_', '-').contains("zh-tw")){
            language=SETTING_LANGUAGE_TW;
        }else{
            language=SETTING_LANGUAGE_CN;
        }
        TraceLog.i(language);
        return language;
    }
}
