/*
 * Chooses and runs an engine loader: load reads coreParam.isOnline() and hands the work to a
 * CoreClouds or CoreNative held by this instance, passing a wrapper callback bound to this object.
 * The wrapper stores a successful Engine in the engine field before forwarding the result to the
 * caller's callback. CoreClouds and CoreNative extend this class for its medStackIndex and
 * isOnline fields but reject the public three-argument load.
 */
package com.lanvatia.core.mini;

import android.content.Context;

import com.lanvatia.core.Engine;
import com.lanvatia.cube.param.CoreParam;
import com.lanvatia.cube.util.logger.CubeLogger;

public class CoreImpl implements Core {

    private static final int SUCCESS = 0;

    private CoreClouds mCoreClouds;
    private CoreNative mCoreNative;

    /**
     * Written by CloudLoadCallback and NativeLoadCallback; volatile so that readers on other
     * threads see the new engine.
     */
    volatile Engine engine;

    protected Boolean isOnline;

    /**
     * Stack depth read by the logging code here, in both subclasses and in CloudLoadCallback.
     */
    protected int medStackIndex = 2;
    protected String TAG = this.getClass().getSimpleName();

    public CoreImpl() {
    }

    /**
     * Created on first use and reused by later cloud loads through this instance.
     */
    public CoreClouds getCoreClouds() {
        if (mCoreClouds == null) {
            mCoreClouds = new CoreClouds();
        }
        return mCoreClouds;
    }

    public CoreNative getCoreNative() {
        if (mCoreNative == null) {
            mCoreNative = new CoreNative();
        }
        return mCoreNative;
    }

    /**
     * Loads a cloud or native engine, depending on {@code coreParam.isOnline()}.
     */
    @Override
    public void load(Context context, CoreParam coreParam, LoadCallback loadCallback) {

        StringBuilder sb = new StringBuilder();
        StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        int lineNumber = ste[medStackIndex].getLineNumber();
        String className = ste[medStackIndex].getClassName();
        String fileName = ste[medStackIndex].getFileName();
        String methodName = ste[medStackIndex].getMethodName();
        sb.append(className + "." + methodName).
                    append("(" + fileName + ":" + lineNumber + ")");
        CubeLogger.debug(null, sb.append(" " + methodName + " invokes.").toString());

        boolean isOnline = coreParam.isOnline();
        // Both loaders call back synchronously, so the result has already reached the caller
        // before the loading log line below is written.
        if (isOnline) {
            getCoreClouds().load(context, coreParam, loadCallback,
                    new CloudLoadCallback(this, loadCallback, className, methodName, fileName));

            sb = new StringBuilder();
            ste = Thread.currentThread().getStackTrace();
            lineNumber = ste[medStackIndex].getLineNumber();
            sb.append(className + "." + methodName).append(
                    "(" + fileName + ":" + lineNumber + ")");
            CubeLogger.info(null, sb.append(" cloud engine loading.").toString());
        } else {
            getCoreNative().load(context, coreParam, loadCallback,
                    new NativeLoadCallback(this, loadCallback));

            sb = new StringBuilder();
            ste = Thread.currentThread().getStackTrace();
            lineNumber = ste[medStackIndex].getLineNumber();
            sb.append(className + "." + methodName).append(
                    "(" + fileName + ":" + lineNumber + ")");
            CubeLogger.info(null, sb.append(" native engine loading.").toString());
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

}
