/*
 * A static entry point for setting up the SDK and holding user session data. init runs four setup
 * steps in a fixed order: device info, shared preferences, the Retrofit network layer with the
 * chosen host type, and then bug reporting. The remaining methods pass user transfer data, the API
 * token, the default brand id, the language and a clear request to UserTransferTool, which keeps
 * them.
 */
package com.ralbevo.androidcore.utils;

import android.content.Context;

import com.ralbevo.androidcore.apisdk.net.UserTransferData;
import com.ralbevo.androidcore.apisdk.net.UserTransferTool;
import com.ralbevo.androidcore.apisdk.net.retrofit.RetrofitManager;
import com.ralbevo.androidcore.bugreport.BugReportManager;
import com.ralbevo.baseframeworklibrary.common.SharedPreferencesHelper;
import com.ralbevo.baseframeworklibrary.common.TraceLog;

public class CoreManager {


    /**
     * @param host_type host environment passed on to the network layer
     */
    public static void init(Context applicationContext, int host_type, String applicationID, String buglyId, String streamSDKVersion, String tmPlusSdkVersion) {
        DeviceInfo.initialize(applicationContext, applicationID);
        SharedPreferencesHelper.init(applicationContext);
        // host_type goes to the network layer unchanged, so any host environment code that layer
        // accepts can be used here.
        RetrofitManager.getInstance().initManager(applicationContext,  host_type);
        BugReportManager.getInstance().initBugReport(applicationContext, buglyId, streamSDKVersion, tmPlusSdkVersion);
    }

    /**
     * This only switches request logging in RetrofitManager. The flag is also written to the trace
     * log so the setting can be seen.
     */
    public static void setRetrofitLog(boolean bSet) {
        TraceLog.i("bSet:" + bSet);
        RetrofitManager.getInstance().setLog(bSet);
    }




    /**
     * Saves the user data together with the language code that goes with it. setMobapilang can
     * change the language on its own later.
     */
    public static void setUserInfoTransferData(UserTransferData data, String mobapilang) {
        UserTransferTool.saveTransferData(data, mobapilang);

    }

    public static void setGreenDayApiToken(String apiToken) {
        UserTransferTool.saveApiToken(apiToken);
    }

    public static void setDefaultBrandId(String brandId) {
        UserTransferTool.saveBrandId(brandId);
    }

    /**
     * Clears everything UserTransferTool holds, including the transfer data, token and brand id
     * that the setters above saved.
     */
    public static void clearUserData() {
        UserTransferTool.clear();
    }

    public static  String version(){
        // The version string is a fixed literal. It changes only when this line is edited.
        return "1.2.0";
    }

    public static void setMobapilang(String mobapilang){
        UserTransferTool.setMobapiLang(mobapilang);
    }


}
