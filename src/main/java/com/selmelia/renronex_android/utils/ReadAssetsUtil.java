/*
 * Loads the feedback text asset that matches the stored language setting and returns its content
 * as a UTF-8 string, or null if opening or reading fails.
 */
package com.selmelia.renronex_android.utils;

import android.content.Context;

import com.renronex.utils.SharedPreferenceUtil.SettingUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class ReadAssetsUtil {
    public static String loadLanguageJSONFromAsset(Context con) {
        String json = null;
        try {
            InputStream is;
            // The setting holds a country code. "JP" picks the Japanese file and "TW" the Taiwan
            // file. Anything else, including the empty default, gets simplified Chinese.
            if (SettingUtils.getData(con, "SETTING_LANGUAGE", "").equals(Locale.JAPAN.getCountry())){
                is = con.getAssets().open("feedback_ja.txt");
            } else if (SettingUtils.getData(con, "SETTING_LANGUAGE", "").equals(Locale.TAIWAN.getCountry())){
                is = con.getAssets().open("feedback_zh-TW.txt");
            } else {
                is = con.getAssets().open("feedback_zh-CN.txt");
            }

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {

            ex.printStackTrace();
            return null;

        }
        return json;
    }
}
