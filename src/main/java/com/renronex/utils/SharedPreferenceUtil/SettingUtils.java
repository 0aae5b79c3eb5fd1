/*
 * Reads the user's chosen language code from the settings store and turns it into the forms other
 * code needs: numeric language ids, app and server language strings, a Locale, and yes/no Chinese
 * checks. Every method reads the same key and treats an empty value as Simplified Chinese. Apart
 * from getLanTransToID, the methods tell only "CN" and "TW" apart and map every other non-empty
 * value, including "SYSTEM" and "en", to the Japanese form. Only getLanTransToID handles "en"
 * itself and resolves "SYSTEM" through the device locale.
 */
package com.renronex.utils.SharedPreferenceUtil;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

public class SettingUtils {

    public static final String SETTING_LANGUAGE_ZH_CN = "CN";
    public static final String SETTING_LANGUAGE_ZH_TW = "TW";
    public static final int LANGUAGE_ZH_CN_ID = 1;//简体中文language_id
    public static final int LANGUAGE_ZH_TW_ID = 2;//繁体中文language_id
    public static final int LANGUAGE_ZH_JR = 4;//日语language_id

    public static final String SETTING_LANGUAGE_ZH = "zh";
    public static final String SETTING_LANGUAGE_EN = "en";

    public static final String SETTING_LANGUAGE_SYSTEM = "SYSTEM";
    public static final String SETTING_LANGUAGE_CN = "CN";
    public static final String SETTING_LANGUAGE_TW = "TW";
    public static final String SETTING_LANGUAGE_JP = "JP";

    public static final String IS_SHOW_TIPS = "isShowTips";

    /**
     * The stored values are the codes compared below: CN, TW, JP, SYSTEM or en. Any other string
     * falls into each method's default branch.
     */
    public static final String KEY_LANGUAGE_SETTING = "SETTING_LANGUAGE";//用户设置的语言
    public static final String KEY_LANGUAGE_ISJAPAN = "isJapan";//用户是否是日本
    public static final String KEY_LANGUAGE_ISTAIWAN = "isTaiwan";//用户是否是台湾

    public static void setData(Context context, String KEY, Object value) {
        SettingDao.getInstance(context).setData(KEY, value);
    }


    /**
     * T is inferred from def and the cast is unchecked, so a stored value of another type fails
     * only where the caller uses the result.
     */
    public static <T> T getData(Context context, String KEY, T def) {
        return (T) SettingDao.getInstance(context).getData(KEY, def);
    }

    /**
     * 通过设置的语言获取相应的language_id
     *
     * @param activity
     * @return
     */
    public static int getLanTransToID(Context activity) {
        // An empty setting skips the switch entirely and returns 1 without looking at the device
        // locale. The setting "en" gives 3, a value that has no named constant.
        int language_id = LANGUAGE_ZH_CN_ID;
        String lang = getData(activity, KEY_LANGUAGE_SETTING, "");
        if (!TextUtils.isEmpty(lang)) {
            switch (lang) {
                case SETTING_LANGUAGE_JP:
                    language_id = LANGUAGE_ZH_JR;
                    break;
                case SETTING_LANGUAGE_EN:
                    language_id = 3;
                    break;
                case SETTING_LANGUAGE_CN:
                    language_id = LANGUAGE_ZH_CN_ID;
                    break;
                case SETTING_LANGUAGE_TW:
                    language_id = LANGUAGE_ZH_TW_ID;
                    break;
                // "SYSTEM" and any other value fall back to the system locale's
                // country: "CN" gives 1, "TW" gives 2, anything else gives 3.
                default:
                    Locale local = activity.getResources().getConfiguration().locale; //获取系统语言环境
                    if (local.getCountry().equals(SETTING_LANGUAGE_ZH_CN)) {
                        language_id = LANGUAGE_ZH_CN_ID;
                    } else if(local.getCountry().equals(SETTING_LANGUAGE_ZH_TW)){
                        language_id = LANGUAGE_ZH_TW_ID;
                    }else{
                        language_id = 3;
                    }
                    break;
            }
        }
        return language_id;
    }

    /**
     * 获取APP语言
     *
     * @param context
     */
    public static String getAPPLanguage(Context context) {
        String lang = getData(context, KEY_LANGUAGE_SETTING, "");
        Log.d("lang", "Locale.getCountry: " + lang);
        if (!TextUtils.isEmpty(lang)) {
            // Locale.CHINA and Locale.TAIWAN have the countries "CN" and "TW", which match the
            // stored codes. For example, "SYSTEM" or "en" falls to the else branch and returns
            // "JP".
            if (Locale.CHINA.getCountry().equals(lang)) {
                lang = SETTING_LANGUAGE_CN;
            } else if (Locale.TAIWAN.getCountry().equals(lang)) {
                lang = SETTING_LANGUAGE_TW;
            } else {
                lang = SETTING_LANGUAGE_JP;
            }
        } else {//默认简体中文
            lang = SETTING_LANGUAGE_CN;
        }
        return lang;
    }

    /**
     * 获取APP语言(接口使用：zh-cn,zh-tw,ja)
     *
     * @param context
     */
    public static String getServerAPPLanguage(Context context) {
        String lang = getData(context, KEY_LANGUAGE_SETTING, "");
        if (!TextUtils.isEmpty(lang)) {
            if (Locale.CHINA.getCountry().equals(lang)) {
                // Same three-way mapping as getAPPLanguage, but in the hyphenated forms used by
                // the server: "CN" becomes zh-cn, "TW" becomes zh-tw, and anything else becomes
                // ja.
                lang = "zh-cn";
            } else if (Locale.TAIWAN.getCountry().equals(lang)) {
                lang = "zh-tw";
            } else {
                lang = "ja";
            }
        } else {//默认简体中文
            lang = "zh-cn";
        }
        return lang;
    }


    /**
     * 获取APP相应的languageid （ID：1、2、4）
     *
     * @param context
     */
    public static int getGreenDayLanguage(Context context) {
        String lang = getData(context, KEY_LANGUAGE_SETTING, "");
        int language_id = LANGUAGE_ZH_CN_ID;
        if (!TextUtils.isEmpty(lang)) {
            if (Locale.CHINA.getCountry().equals(lang)) {
                language_id = LANGUAGE_ZH_CN_ID;
            } else if (Locale.TAIWAN.getCountry().equals(lang)) {
                language_id = LANGUAGE_ZH_TW_ID;
            } else {
                // Unlike getLanTransToID, this method gives 4 for "en" and "SYSTEM", so the two id
                // methods return different ids for those settings.
                language_id = LANGUAGE_ZH_JR;
            }
        }
        return language_id;
    }

    /**
     * 获取APP语言
     *
     * @param context
     */
    public static Locale getAppLanguage(Context context) {
        // The method starts at Locale.CHINA, so the empty case below only restates the default.
        Locale locale = Locale.CHINA;
        String lang = getData(context, KEY_LANGUAGE_SETTING, "");
        if (!TextUtils.isEmpty(lang)) {
            if (Locale.CHINA.getCountry().equals(lang)) {
                locale = Locale.CHINA;
            } else if (Locale.TAIWAN.getCountry().equals(lang)) {
                locale = Locale.TAIWAN;
            } else {
                locale = Locale.JAPAN;
            }
        } else {//默认简体中文
            locale = Locale.CHINA;
        }
        return locale;
    }

    /**
     * 是否是中文
     *
     * @param context
     * @return
     */
    public static boolean isCN(Context context) {
        String lang = getData(context, KEY_LANGUAGE_SETTING, "");
        // Returns true for empty, "CN" or "TW". Any other stored value, including "SYSTEM",
        // returns false whatever the device locale is.
        if (TextUtils.isEmpty(lang) || Locale.CHINA.getCountry().equals(lang) || Locale.TAIWAN.getCountry().equals(lang)) {
            return true;
        }
        return false;
    }

    /**
     * 是否是简体中文
     *
     * @param context
     * @return
     */
    public static boolean isCNJian(Context context) {
        String lang = getData(context, KEY_LANGUAGE_SETTING, "");
        // Only empty or "CN" counts as Simplified Chinese, so "TW" returns false.
        if (TextUtils.isEmpty(lang) || Locale.CHINA.getCountry().equals(lang) ) {
            return true;
        }
        return false;
    }
}
