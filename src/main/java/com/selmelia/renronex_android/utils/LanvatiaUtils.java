/*
 * Wraps a speech-evaluation SDK. init fills the SDK config and creates an engine asynchronously,
 * and the completion callback stores that engine in a static field shared by every recording
 * method. recordStart maps the caller's item type to a core type, builds launch parameters from
 * the phrase or the dialog answers, starts a recording, and passes the overall score parsed from
 * the SDK's JSON result to the caller's listener. testRecord and recordStop use the same engine,
 * so init must have completed before any of them run.
 */
package com.selmelia.renronex_android.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.lanvatia.AIConfig;
import com.lanvatia.AIEngineProxy;
import com.lanvatia.core.CoreService;
import com.lanvatia.core.CoreType;
import com.lanvatia.core.Engine;
import com.lanvatia.core.OnCreateProcessListener;
import com.lanvatia.core.OnLaunchProcessListener;
import com.lanvatia.cube.output.JsonResult;
import com.lanvatia.cube.output.RecordFile;
import com.lanvatia.cube.param.CoreCreateParam;
import com.lanvatia.cube.param.CoreLaunchParam;
import com.lanvatia.cube.pattern.LmText;
import com.lanvatia.cube.pattern.Rank;
import com.lanvatia.cube.pattern.RefText;
import com.lanvatia.cube.util.FileHelper;
import com.lanvatia.cube.util.constant.ErrorCode;
import com.igexin.push.util.EncryptUtils;
import com.selmelia.business.module.login.UserDataUtils;
import com.selmelia.sessionroomlibrary.base.LogUtil;
import com.renronex.utils.DeviceUtils;
import com.obleno.common.data.LanvatiaData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LanvatiaUtils {

    /**
     * Passed as the duration argument of the SDK call in recordStart; testRecord uses the overload
     * without it.
     */
    static final int RECORD_DURATION = 40000;
    static final boolean isVadLoaded = false;
    static final boolean isVadInUsed = false;
    /**
     * isOnline and isVadInUsed are passed into every CoreLaunchParam that getCoreLaunchParam
     * builds.
     */
    static final boolean isOnline = true;
    /**
     * Null until the SDK's creation callback completes; an onError callback leaves it unset.
     */
    private static Engine engine;

    public static void init(Context context) {
        initCore(context);

    }


    private static void initConfig(Context context) {
        // The config singleton is filled here before CoreService creates the engine, because
        // initCore calls this method first.
        AIConfig aiConfig = AIConfig.getInstance();

        aiConfig.setAppKey("YOUR_LANVATIA_APP_KEY");//setting in your application
        aiConfig.setSecretKey("YOUR_LANVATIA_SECRET_KEY");//setting in your application

        // A logged-in user is identified by the client serial, anyone else by the device IMEI.
        String userId = UserDataUtils.isLogin()?UserDataUtils.getClientSn(): DeviceUtils.getImei(context);
        aiConfig.setUserId(userId);//setting in your application
        //provision setting
        File file = FileHelper.extractProvisionOnce(context, "aiengine.provision");
        AIConfig.getInstance().setProvisionFile(file.getAbsolutePath());
        aiConfig.setDebugEnable(false);//debug
        aiConfig.setImproveScore(false);//server diff for local user
        // The resource and record directories are placed under the app's internal files directory.
        String rootPath = FileHelper.getFilesDir(context.getApplicationContext()).getAbsolutePath();
        aiConfig.setDownloadFilePath("mnt/sdcard/com.lanvatia.download");//oposid path need join sdcard permision
        aiConfig.setResdirectory(rootPath + "/Resource");// cube directory,important it will lead codec error
        aiConfig.setRecordFilePath(rootPath + "/record");
    }

    private static void initCore(Context context) {
        String serverAddress = "ws://cloud.lanvatia.com:8080";//only use in specify cube
        int connectTimeout = 20;
        int connectReConnection = 60;
        initConfig(context);
        CoreCreateParam coreCreateParam = new CoreCreateParam(serverAddress, connectTimeout, connectReConnection, false);

        CoreService.getInstance().initCore(context, coreCreateParam, new OnCreateProcessListener() {
            @Override
            public void onError(int errorType, ErrorCode.ErrorMsg errorMsg) {

            }

            @Override
            public void onCompletion(int completeType, Engine engine1) {
                //engine1 is used in Record
                engine = engine1;

                //test GetModules
                byte[] opt = new byte[1024];
                AIEngineProxy.aiengineOpt(engine, AIEngineProxy.AIENGINE_OPT_GET_MODULES, opt, 1024);
            }
        });
    }

    /**
     * Stops only while the engine reports that it is running, so a call while idle does nothing.
     */
    public static void recordStop() {
        if (engine.isRunning()) {
            CoreService.getInstance().recordStop(engine);
        }
    }

    /**
     * Records a fixed phrase with core type 193 set directly, without parseCoreType, logs only
     * errors, and schedules a stop 200 ms later on the view's message queue.
     */
    public static void testRecord(final View view) {
        LanvatiaData lanvatiaData = new LanvatiaData();//setting in your application
        //select coreType one of CoreType
        lanvatiaData.setCoreType(193);//select by yourself
        lanvatiaData.setPhase("I am superman.");//select by yourself
        //you can add another coreType for test

        CoreService.getInstance().recordStart(view.getContext(), engine, getCoreLaunchParam(lanvatiaData), new OnLaunchProcessListener() {
            @Override
            public void onError(int errorType, ErrorCode.ErrorMsg errorMsg) {
                LogUtil.e("coreParam", "onError:" + errorMsg.toString());
            }

            @Override
            public void onRealTimeVolume(double volume) {

            }

            @Override
            public void onBeforeLaunch(long startTimestamp) {

            }

            @Override
            public void onAfterLaunch(int afterType, JsonResult jsonResult, RecordFile recordFile) {

            }
        });
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (engine.isRunning()) {
                    CoreService.getInstance().recordStop(engine);
                }
            }
        }, 200L);
    }

    public static void recordStart(Context context, LanvatiaData lanvatiaData, final OnLanvatiaLaunchProcessListener listener) {
        // The core type must be set here before getCoreLaunchParam runs, because that method
        // switches on it. The listener may be null, in which case errors are only logged and
        // scores are dropped.
        parseCoreType(lanvatiaData);
        CoreLaunchParam coreParam = getCoreLaunchParam(lanvatiaData);
        LogUtil.e("coreParam", "recordStart 开始");
        CoreService.getInstance().recordStart(context, engine, RECORD_DURATION, coreParam, new OnLaunchProcessListener() {
            @Override
            public void onError(int errorType, ErrorCode.ErrorMsg errorMsg) {
                LogUtil.e("coreParam", "onError:" + errorMsg.toString());
                if(listener != null){
                    listener.onError(errorMsg.toString());
                }
            }

            @Override
            public void onRealTimeVolume(double volume) {

            }

            @Override
            public void onBeforeLaunch(long startTimestamp) {

            }

            @Override
            public void onAfterLaunch(int afterType, final JsonResult jsonResult, final RecordFile recordFile) {
                LogUtil.e("coreParam", "onAfterLaunch: 有结果返回");
                // The score is read from result.overall as text and parsed; if the result object
                // is missing or overall is empty, the listener is not called. Example:
                // {"result":{"overall":"85.5"}} calls onResult(85.5).
                String json = jsonResult.getJsonText();
                LogUtil.e("coreParam", "onAfterLaunch json:"+json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONObject result = jsonObject.optJSONObject("result");
                    if (result != null) {
                        String score = result.optString("overall");
                        if(!TextUtils.isEmpty(score)){
                            double doubleScore = Double.parseDouble(score);
                            if(listener != null){
                                listener.onResult(doubleScore);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON is logged and then reported through the listener's onError.
                    LogUtil.e("coreParam", "onAfterLaunch json error:" + e.getMessage());
                    if(listener != null){
                        listener.onError(EncryptUtils.errorMsg.toString());
                    }
                }
            }
        });
    }

    /**
     * Maps item types 0, 1 and 2 to core types 193, 194 and 229; any other type leaves the core
     * type already on the data unchanged.
     */
    private static void parseCoreType(LanvatiaData lanvatiaData) {
        switch (lanvatiaData.getType()) {
            case 0://单词
                lanvatiaData.setCoreType(193);
                break;
            case 1://句子
                lanvatiaData.setCoreType(194);
                break;
            case 2://对话
                lanvatiaData.setCoreType(229);
                break;
        }
    }

    /**
     * Core types 193 and 194 are scored against the single phrase text, and dialog core type 229
     * against a list of reference answers; the request settings after the switch apply to every
     * branch.
     */
    private static CoreLaunchParam getCoreLaunchParam(LanvatiaData lanvatiaData) {
        CoreLaunchParam coreParam = null;
        switch (lanvatiaData.getCoreType()) {
            case 193:
            case 194:
                //phrase or sentence
                coreParam = new CoreLaunchParam(isOnline, CoreType.getCoreType(lanvatiaData.getCoreType()), lanvatiaData.getPhase(), isVadInUsed);
                break;
            case 229:
                //dialog
                RefText refText = new RefText();
                List<LmText> lmTextList = new ArrayList<>();
                // Each answer becomes one reference entry with its answer flag set to "1"; an
                // empty answer list gives an empty reference list.
                for (LanvatiaData.Answer answer : lanvatiaData.getAnswers()) {
                    LmText lmText1 = new LmText();
                    lmText1.setAnswer("1");
                    lmText1.setText(answer.getAnswer());
                    lmTextList.add(lmText1);
                }

                refText.setLmTextList(lmTextList);
                coreParam = new CoreLaunchParam(isOnline, CoreType.getCoreType(lanvatiaData.getCoreType()), refText, isVadInUsed);
                break;
        }
        try {
            LogUtil.e("coreParam", "getCoreLaunchParams:" + coreParam.getCoreLaunchParams());
        } catch (JSONException e) {
            LogUtil.e("coreParam", "getCoreLaunchParams json解析出错~~~");
        }
        LogUtil.e("coreParam", "getCoreType:" + lanvatiaData.getCoreType());
        if(coreParam == null){
            LogUtil.e("coreParam", "coreParam为null");
        }
        if(coreParam.getRequest() == null){
            LogUtil.e("coreParam", "getRequest为null");
        }


        // Every launch gets scoring scale rank100, an attached audio URL, precision 0.5 and sound
        // intensity turned off.
        coreParam.getRequest().setRank(Rank.rank100);
        LogUtil.e("coreParam", "getRank:" + coreParam.getRequest().getRank());

        coreParam.getRequest().setAttachAudioUrl(true);
        LogUtil.e("coreParam", "getAttachAudioUrl:" + coreParam.getRequest().getAttachAudioUrl());

        coreParam.setClientParamsExtCurSntForEnPredScore(true);

        coreParam.setPrecision(0.5f);
        LogUtil.e("coreParam", "getPrecision:" + coreParam.getRequest().getPrecision());

        coreParam.setSoundIntensityEnable(false);
        LogUtil.e("coreParam", "getRequest:" + coreParam.getRequest());
        return coreParam;
    }

    public interface OnLanvatiaLaunchProcessListener{
        void onError(String error);
        void onResult(double score);
    }

}
