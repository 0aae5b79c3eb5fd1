/*
 * Keeps a fixed list of supported locales (simplified Chinese, Taiwan Chinese, Japanese) with
 * their display names from string resources, and answers language and region questions.
 * getLanguageLocaleList must run first, because it builds both static lists that
 * getLanguageStringList, getSelectLanguage and isSupportGlobal read. The two lists are
 * index-aligned. The region checks return fixed values, and isJapan reads the stored app language
 * setting rather than the lists.
 */
package com.selmelia.renronex_android.utils;

import android.content.Context;
import android.text.TextUtils;

import com.selmelia.renronex_android.R;
import com.renronex.utils.SharedPreferenceUtil.SettingUtils;

import java.util.ArrayList;
import java.util.Locale;

public class LangUtils {
    /**
     * Null until getLanguageLocaleList runs, so lookups made before that call fall back to their
     * defaults.
     */
    private static ArrayList<Locale> languageLocaleList;
    private static ArrayList<String> languageStringList;

    public static ArrayList<Locale> getLanguageLocaleList(Context con){
        languageLocaleList = new ArrayList<>();
        languageStringList = new ArrayList<>();

        languageLocaleList.add(Locale.CHINA);
        languageLocaleList.add(Locale.TAIWAN);
        languageLocaleList.add(Locale.JAPAN);

        // Names are added in the same order as the locales, so index i in both lists describes the
        // same language.
        languageStringList.add(con.getString(R.string.setting_language_china));
        languageStringList.add(con.getString(R.string.setting_language_taiwan));
        languageStringList.add(con.getString(R.string.setting_language_japan));

        return languageLocaleList;
    }

    public static ArrayList<String> getLanguageStringList(){return languageStringList;}

    public static Locale getSelectLanguage(String selectLanguage){
        if (languageLocaleList != null){
            for (int i = 0; i < languageLocaleList.size(); i++) {
                // Only the language code is compared, and Locale.CHINA and Locale.TAIWAN share
                // "zh", so "zh" returns Locale.CHINA, the earlier entry.
                if (languageLocaleList.get(i).getLanguage().equals(selectLanguage)){
                    return languageLocaleList.get(i);
                }
            }
        }
        // Unknown codes, and any call made before the list is built, fall back to Taiwan.
        return Locale.TAIWAN;
    }

    public static String getDefaultLanguage(){
        return Locale.TAIWAN.getLanguage();
    }

    /** 目前此API supports是否有支援全球化*/
    public static boolean isSupportGlobal(String systemLanguage){
        if (languageLocaleList != null){
            for (int i = 0; i < languageLocaleList.size(); i++) {
                if (languageLocaleList.get(i).getLanguage().equals(systemLanguage)){
                    return true;
                }
            }
        }else {
            return false;
        }
        return false;
    }

    /***
     * 是否为日文版APP
     */
    public static boolean isJapan(Context context) {
        final String lan = SettingUtils.getAPPLanguage(context);
        // True only for the exact stored value "JP"; an empty or missing setting gives false.
        return (!TextUtils.isEmpty(lan) && lan.equals("JP"));
    }

    public static boolean isSystemJapan(){
        String system = Locale.getDefault().getCountry();
        if (system.contains("JP")){
            return true;
        }
        return false;
    }

    public static boolean isCnRegion() {
        return false;
    }

    public static boolean isJpRegion() {
        return false;
    }

    /**
     * Normally, the country is CN_TW
     */
    public static boolean isCnTwRegion() {
        return true;
    }
}
