/*
 * Stores each request value through SharedPreferencesHelper under its own fixed key and reads it
 * back. Every method is static, so all callers share the same stored values.
 */
package com.ralbevo.androidcore.apisdk.net;

import com.ralbevo.baseframeworklibrary.common.SharedPreferencesHelper;

/**
 * Keeps what the network layer sends with each request (user, language, brand, GreenDay token)
 * in the preferences, so it outlives the process.
 */
public class UserTransferTool {
    private static final String KEY_DATA = "UserTransferTool.data";
    private static final String KEY_LANG = "UserTransferTool.lang";
    private static final String KEY_API_TOKEN = "UserTransferTool.apiToken";
    private static final String KEY_BRAND_ID = "UserTransferTool.brandId";

    /**
     * The language is saved under its own key, so clear, which touches only the user data, leaves
     * it in place.
     */
    public static void saveTransferData(UserTransferData data, String mobapiLang) {
        SharedPreferencesHelper.saveObject(KEY_DATA, data);
        setMobapiLang(mobapiLang);
    }

    public static UserTransferData getTransferData() {
        return SharedPreferencesHelper.getObject(KEY_DATA, UserTransferData.class);
    }

    public static void saveApiToken(String apiToken) {
        SharedPreferencesHelper.saveObject(KEY_API_TOKEN, apiToken);
    }

    public static String getApiToken() {
        return SharedPreferencesHelper.getObject(KEY_API_TOKEN, String.class);
    }

    public static void saveBrandId(String brandId) {
        SharedPreferencesHelper.saveObject(KEY_BRAND_ID, brandId);
    }

    /** The signed-in user's brand, else the app's default brand. */
    public static String getBrandId() {
        UserTransferData data = getTransferData();
        // A stored user wins. The separately saved brand id is read only when no user data is
        // stored, so saveBrandId has no effect on the result while a user is stored.
        return data != null ? String.valueOf(data.brandId) : SharedPreferencesHelper.getObject(KEY_BRAND_ID, String.class);
    }

    public static void setMobapiLang(String mobapiLang) {
        SharedPreferencesHelper.saveObject(KEY_LANG, mobapiLang);
    }

    public static String getMobapiLang() {
        return SharedPreferencesHelper.getObject(KEY_LANG, String.class);
    }

    public static String getClientSn() {
        UserTransferData data = getTransferData();
        // Returns an empty string when no user is stored; a stored null clientSn still comes back
        // as null.
        return data == null ? "" : data.clientSn;
    }

    public static void clear() {
        // Overwrites only the user data with null. The language, API token and saved brand id are
        // left as they are.
        SharedPreferencesHelper.saveObject(KEY_DATA, null);
    }
}
