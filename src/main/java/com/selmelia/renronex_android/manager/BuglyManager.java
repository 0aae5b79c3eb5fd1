/*
 * Wraps the crash-report library's static CrashReport and BuglyLog calls, so callers pass a
 * Context, a StatusCode or plain strings. No method keeps state. Every call that takes a Context
 * hands the library the application context instead of the given one.
 */
package com.selmelia.renronex_android.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;
import com.selmelia.renronex_android.reservation.ContractInfoSingleton;
import com.obleno.common.TutorSetting;
import com.tutortool.base.StatusCode;

public class BuglyManager {

    /**
     * Attaches three key-value pairs to crash reports: the TutorSetting client sn, the level as
     * text, and a contract product name. The product name comes from the no-points contract when
     * one is set, else from the points contract, else it is the fixed text "无".
     */
    public static void putUserData(Context con){

        // 參數1: Context
        // 參數2，3: Key, Value
        CrashReport.putUserData(con.getApplicationContext(), "client_sn", TutorSetting.getInstance(con).getClientSn());
        CrashReport.putUserData(con.getApplicationContext(), "学习等级", String.valueOf(TutorSetting.getInstance(con).getLevel()));

        if( ContractInfoSingleton.getSingleton().getNoPointsContractInfoData() != null)
            CrashReport.putUserData(con.getApplicationContext(), "合约类型", ContractInfoSingleton.getSingleton().getNoPointsContractInfoData().getProductName());
        else if( ContractInfoSingleton.getSingleton().getPointsContractInfoData() != null)
            CrashReport.putUserData(con.getApplicationContext(), "合约类型", ContractInfoSingleton.getSingleton().getPointsContractInfoData().getProductName());
        else
            CrashReport.putUserData(con.getApplicationContext(), "合约类型", "无");

    }

    public static void setUserSceneTag(Context con,int tag){

        // 參數1: Context
        // 參數2: 場景tag整數值
        CrashReport.setUserSceneTag(con.getApplicationContext(), tag);
    }

    public static void setUserId(String account){
        // 設置Bugly 唯一用戶標識
        CrashReport.setUserId(account);

    }

    /**
     * Serializes the whole StatusCode to JSON with Gson and uses that string as the message of a
     * new Throwable. The reported stack trace therefore points at this method, not at where the
     * error arose.
     */
    public static void postCustomException(StatusCode statusCode){
        Gson gson = new Gson();
        String JSONObj = gson.toJson(statusCode);
        Throwable customException = new Throwable(JSONObj);
        CrashReport.postCatchedException(customException);
    }

    /**
     * Forwards an exception already caught elsewhere, with the thread it came from.
     */
    public static void postCustomException(Thread thread,Throwable e){
        CrashReport.postCatchedException(e,thread);
    }

    /**
     * The five log methods map one to one onto the verbose, debug, info, warn and error levels of
     * BuglyLog, passing tag and message unchanged.
     */
    public static void vLog(String tag,String msg){
        BuglyLog.v(tag, msg);
    }

    public static void dLog(String tag,String msg){
        BuglyLog.d(tag, msg);
    }

    public static void iLog(String tag,String msg){
        BuglyLog.i(tag, msg);
    }

    public static void wLog(String tag,String msg){
        BuglyLog.w(tag, msg);
    }

    public static void eLog(String tag,String msg){
        BuglyLog.e(tag, msg);
    }


}
