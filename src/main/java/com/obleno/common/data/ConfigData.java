/*
 * Holds client configuration parsed from a JSON string: a maximum reservation count and
 * per-language SessionTypeData. getConfigDataByJsonObject reads maxReservation with org.json, then
 * walks the lang object's keys. It hands each value to Gson and stores the result as either
 * English or local. Two static helpers build the language tag sent to the API and return the
 * local-language key.
 */
package com.obleno.common.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigData {

    public static final String LANG_EN = "en";
    /**
     * The "local" and "locale" keys both fill the same local slot in LangData.
     */
    public static final String LANG_LOCAL = "local";
    public static final String LANG_LOCALE = "locale";

    private int maxReservation;
    @SerializedName(value = "lang")
    private LangData langData;

    public int getMaxReservation() {
        return maxReservation;
    }

    public void setMaxReservation(int maxReservation) {
        this.maxReservation = maxReservation;
    }

    public LangData getLangData() {
        return langData;
    }

    public void setLangData(LangData langData) {
        this.langData = langData;
    }

    public static String getLangForApi() {
        // Examples: en_US gives "en", zh_CN gives "zh-CN", and a locale with no country, such as
        // plain "fr", gives "fr-".
        String lang = Locale.getDefault().getLanguage();
        if(!lang.equalsIgnoreCase(LANG_EN)){//非英文时附加国家，如“zh-CN”
            lang = lang + "-" + Locale.getDefault().getCountry();
        }
        return lang;
    }

    public static String getLangLocale() {
        return LANG_LOCAL;
    }


    public static ConfigData getConfigDataByJsonObject(String jsonString) {
        ConfigData data = new ConfigData();

        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            // A missing maxReservation falls back to 0 instead of causing a failure.
            data.setMaxReservation(jsonObject.optInt("maxReservation", 0));

            LangData langData = new LangData();
            Gson gson = new Gson();
            JSONObject jsonObjectLang = jsonObject.getJSONObject("lang");
            // Throws JSONException when "lang" is missing, so the catch below returns null.
            Iterator<String> it = jsonObjectLang.keys();
            while (it.hasNext()) {
                String key = it.next();
                // Keys other than en, local or locale are parsed but then dropped. If both local
                // and locale appear, the one the iterator yields last wins.
                SessionTypeData sessionTypeData = gson.fromJson(jsonObjectLang.getString(key), SessionTypeData.class);
                if (LANG_EN.equals(key)) {
                    langData.setEn(sessionTypeData);
                } else if (LANG_LOCAL.equals(key) || LANG_LOCALE.equals(key)) {
                    langData.setLocale(sessionTypeData);
                }
            }
            data.setLangData(langData);

        } catch (JSONException e) {
            e.printStackTrace();
            data = null;
        }

        return data;
    }


}
