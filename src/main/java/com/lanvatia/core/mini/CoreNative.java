/*
 * Native variant of CoreImpl that creates an offline engine. Its public three-argument load always
 * throws, so engines come from the four-argument form called from CoreImpl.load. That form reads
 * the JSON create config and VAD flag, reports 961010 through loadCallbackIn if the config is null
 * or empty, and logs the config text. It then reports code 0 with the object
 * AIEngineProxy.aiengineNew returns when called with online set to false.
 */
package com.lanvatia.core.mini;

import android.content.Context;
import android.util.Log;

import com.lanvatia.AIEngineProxy;
import com.lanvatia.cube.param.CoreCreateParam;
import com.lanvatia.cube.param.CoreParam;
import com.lanvatia.cube.util.constant.ErrorCode;
import com.lanvatia.cube.util.logger.CubeLogger;

final public class CoreNative extends CoreImpl {

    public CoreNative() {
        // Only a marker of the variant; CoreImpl.load decides the path from coreParam.isOnline().
        isOnline = false;
    }

    @Override
    public void load(Context context, CoreParam coreParam, LoadCallback loadCallback) {
        throw new RuntimeException("Initialize a native engine in CoreService.");
    }

    protected void load(Context context, CoreParam coreParam, LoadCallback loadCallback,
            LoadCallback loadCallbackIn) {

        StringBuilder sb = new StringBuilder();
        StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        int lineNumber = ste[medStackIndex].getLineNumber();
        String className = ste[medStackIndex].getClassName();
        String fileName = ste[medStackIndex].getFileName();
        String methodName = ste[medStackIndex].getMethodName();
        sb.append(className + "." + methodName).
                append("(" + fileName + ":" + lineNumber + ")");
        CubeLogger.debug(null, sb.append(" " + methodName + " invokes.").toString());

        String jsonCfgText = null;
        boolean vadEnable = false;
        // A failure in either read is logged and leaves vadEnable false, with jsonCfgText holding
        // whatever was read first.
        try {
            jsonCfgText = coreParam.getCoreCreateParams();
            vadEnable = ((CoreCreateParam)coreParam).isVadEnable();
        } catch (Exception e) {
            sb = new StringBuilder();
            ste = Thread.currentThread().getStackTrace();
            lineNumber = ste[medStackIndex].getLineNumber();
            sb.append(className + "." + methodName).
                    append("(" + fileName + ":" + lineNumber + ")");
            CubeLogger.error(e, sb.append(" load native engine json cfg text error.").toString());
        }

        // Null and empty both count as missing, and loading stops after the error is reported.
        if(jsonCfgText == null || "".equals(jsonCfgText)) {
            sb = new StringBuilder();
            ste = Thread.currentThread().getStackTrace();
            lineNumber = ste[medStackIndex].getLineNumber();
            sb.append(className + "." + methodName).
                    append("(" + fileName + ":" + lineNumber + ")");
            CubeLogger.warn(null, sb.append(" load native engine json cfg text null.").toString());
            loadCallbackIn.onResult(961010, ErrorCode.getErrorMsg(961010, 2));
            return;
        }

        // The whole config text goes to the Android log at info level, tagged with this class's
        // simple name.
        Log.i(TAG, "cfgText->" + jsonCfgText);
        Object engine = AIEngineProxy.aiengineNew(jsonCfgText, context, false, vadEnable,
                ((CoreCreateParam)coreParam).getSupportCoreTypes());
        loadCallbackIn.onResult(0, engine);
    }

    @Override
    protected final Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}// end class CoreNative
