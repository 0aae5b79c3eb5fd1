/*
 * Cloud variant of CoreImpl that creates an online engine. Its public three-argument load always
 * throws, so engines come from the four-argument form that CoreImpl.load calls. That form reads
 * the JSON create config and VAD flag and reports 960010 through loadCallbackIn when the config is
 * null or empty. Otherwise it reports code 0 with the result of AIEngineProxy.aiengineNew, called
 * with online set to true.
 */
package com.lanvatia.core.mini;

import android.content.Context;

import com.lanvatia.AIEngineProxy;
import com.lanvatia.cube.param.CoreCreateParam;
import com.lanvatia.cube.param.CoreParam;
import com.lanvatia.cube.util.constant.ErrorCode;
import com.lanvatia.cube.util.logger.CubeLogger;

final public class CoreClouds extends CoreImpl {

    public CoreClouds() {
        // Path selection in CoreImpl.load uses coreParam.isOnline(), not this field.
        isOnline = true;
    }

    @Override
    public void load(Context context, CoreParam coreParam, LoadCallback loadCallback) {
        throw new RuntimeException("Initialize a cloud engine in CoreService.");
    }

    protected void load(Context context, CoreParam coreParam, LoadCallback loadCallback,
            LoadCallback loadCallbackIn) {

        StringBuilder sb = new StringBuilder();
        StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        // The frame at medStackIndex supplies the class, method and file names reused by every log
        // line in this call.
        int lineNumber = ste[medStackIndex].getLineNumber();
        String className = ste[medStackIndex].getClassName();
        String fileName = ste[medStackIndex].getFileName();
        String methodName = ste[medStackIndex].getMethodName();
        sb.append(className + "." + methodName).
                append("(" + fileName + ":" + lineNumber + ")");
        CubeLogger.debug(null, sb.append(" " + methodName + " invokes.").toString());

        String jsonCfgText = null;
        boolean vadEnable = false;
        // If either read fails, the error is logged and vadEnable stays false, while jsonCfgText
        // keeps what was read before the failure.
        try {
            jsonCfgText = coreParam.getCoreCreateParams();
            vadEnable = ((CoreCreateParam)coreParam).isVadEnable();
        } catch (Exception e) {
            sb = new StringBuilder();
            ste = Thread.currentThread().getStackTrace();
            lineNumber = ste[medStackIndex].getLineNumber();
            sb.append(className + "." + methodName).append("(" + fileName + ":" + lineNumber + ")");
            CubeLogger.error(e, sb.append(" load cloud engine json cfg text error.").toString());
        }

        if(jsonCfgText == null || "".equals(jsonCfgText)) {
            sb = new StringBuilder();
            ste = Thread.currentThread().getStackTrace();
            lineNumber = ste[medStackIndex].getLineNumber();
            sb.append(className + "." + methodName).append("(" + fileName + ":" + lineNumber + ")");
            CubeLogger.warn(null, sb.append(" load cloud engine json cfg text null.").toString());
            loadCallbackIn.onResult(960010, ErrorCode.getErrorMsg(960010, 2));
            return;
        }

        // The result is reported with code 0 whatever it is, null included; the parameter is cast
        // to CoreCreateParam again here.
        Object engine = AIEngineProxy.aiengineNew(jsonCfgText, context, true, vadEnable,
                ((CoreCreateParam)coreParam).getSupportCoreTypes());
        loadCallbackIn.onResult(0, engine);
    }

    /**
     * super.clone() is CoreImpl.clone, which throws CloneNotSupportedException, so cloning still
     * fails.
     */
    @Override
    protected final Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}// end class CoreClouds
